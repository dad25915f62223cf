/*
 * Builds an EmailLogJdbc from an email-type TLog. Device, module, level and time come from the log
 * itself. The network tuple, policy fields and mail fields (mail protocol, filter type, sender,
 * receiver) are read from its extend map by fixed lowercase keys. The UserPlaceAdapterUtil given
 * to the constructor is applied last to settle user and place.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.EmailLogJdbc;

import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Email 类型日志适配器 实现
 */
@Data
public class AutoEmailLogAdapter implements AutoLogAdapter<EmailLogJdbc> {

    private static final Logger log = LoggerFactory.getLogger(AutoEmailLogAdapter.class);
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    public AutoEmailLogAdapter(UserPlaceAdapterUtil userPlaceAdapterUtil) {
        this.userPlaceAdapterUtil = userPlaceAdapterUtil;
    }

    @Override
    public EmailLogJdbc get(TLog tLog) throws Exception {
        // Only EMAIL logs are accepted; any other type throws before an entity is created.
        if (!TLog.LOG_TYPE.EMAIL.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        } else {
            EmailLogJdbc entity = new EmailLogJdbc();
            entity.setDeviceIp(tLog.getDeviceIp());
            entity.setModuleName(tLog.getModuleName());
            entity.setLevel(tLog.getLevel());
            entity.setTime(tLog.getTime());

            Map<String, String> extend = tLog.getExtend();
            entity.setSrcZone(extend.get("srczone"));
            entity.setDstZone(extend.get("dstzone"));
            entity.setSrcIp(extend.get("srcip"));
            entity.setDstIp(extend.get("dstip"));
            // srcport and dstport must be present integer strings, otherwise NumberFormatException
            // escapes from get. Every other key may be missing and simply yields null.
            entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
            entity.setDstPort(Integer.parseInt(extend.get("dstport")));
            entity.setUser(extend.get("user"));
            entity.setProtocol(extend.get("protocol"));
            entity.setApplication(extend.get("app"));
            entity.setAction(extend.get("action"));
            entity.setSecurityPolicy(extend.get("securitypolicy"));
            entity.setProfile(extend.get("profile"));
            entity.setMailProto(extend.get("mailproto"));
            entity.setFilterType(extend.get("filtertype"));
            entity.setReceiver(extend.get("receiver"));
            entity.setSender(extend.get("sender"));
            entity.setUserMac(extend.get("mac"));
            entity.setPlace(extend.get("site"));
            // Called after mac and site are set, so whatever it writes for user or place overrides
            // those raw values.
            userPlaceAdapterUtil.fillUserAndPlace(entity, extend);
            return entity;
        }

    }
}
