/*
 * Maps a policy-type TLog to a PolicyLogJdbc. Device fields come from the log, while the
 * connection tuple, application, action and security policy come from the extend map. The
 * UserPlaceAdapterUtil passed to the constructor then enriches user and place.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.PolicyLogJdbc;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Policy 类型日志适配器 实现
 */
public class AutoPolicyLogAdapter implements AutoLogAdapter<PolicyLogJdbc> {

    private static final Logger log = LoggerFactory.getLogger(AutoPolicyLogAdapter.class);
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    public AutoPolicyLogAdapter(UserPlaceAdapterUtil userPlaceAdapterUtil) {
        this.userPlaceAdapterUtil = userPlaceAdapterUtil;
    }

    @Override
    public PolicyLogJdbc get(TLog tLog) throws Exception {
        // Any log type other than POLICY throws, so nothing partial is returned.
        if (!TLog.LOG_TYPE.POLICY.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        } else {
            PolicyLogJdbc entity = new PolicyLogJdbc();
            entity.setDeviceIp(tLog.getDeviceIp());
            entity.setModuleName(tLog.getModuleName());
            entity.setLevel(tLog.getLevel());
            entity.setTime((int) tLog.getTime());
            Map<String, String> extend = tLog.getExtend();
            entity.setSrcZone(extend.get("srczone"));
            entity.setDstZone(extend.get("dstzone"));
            entity.setSrcIp(extend.get("srcip"));
            entity.setDstIp(extend.get("dstip"));
            // The ports are parsed with Integer.parseInt, so an absent or non-numeric srcport or
            // dstport throws NumberFormatException from get.
            entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
            entity.setDstPort(Integer.parseInt(extend.get("dstport")));
            entity.setProtocol(extend.get("protocol"));
            // As in the flow adapter, the application comes from the key application, not app.
            entity.setApplication(extend.get("application"));
            entity.setAction(extend.get("action"));
            entity.setSecurityPolicy(extend.get("securitypolicy"));
            entity.setUser(extend.get("user"));
            entity.setUserMac(extend.get("mac"));
            entity.setPlace(extend.get("site"));
            // Applied after mac and site are copied, so it can override those values.
            userPlaceAdapterUtil.fillUserAndPlace(entity, extend);
            return entity;
        }
    }
}
