/*
 * Maps a URL log into a new UrlLogJdbc. Header fields come from TLog, and the request details come
 * from fixed keys in the extend map. After every field is set, the entity and the same map go to
 * UserPlaceAdapterUtil. Whatever that call changes is what the caller receives.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.UrlLogJdbc;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@lombok.Data
public class AutoUrlLogAdapter implements AutoLogAdapter<UrlLogJdbc> {

    private static final Logger log = LoggerFactory.getLogger(AutoUrlLogAdapter.class);
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    public AutoUrlLogAdapter(UserPlaceAdapterUtil userPlaceAdapterUtil) {
        this.userPlaceAdapterUtil = userPlaceAdapterUtil;
    }

    @Override
    public UrlLogJdbc get(TLog tLog) throws Exception {
        if (!TLog.LOG_TYPE.URL.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

        UrlLogJdbc entity = new UrlLogJdbc();
        entity.setDeviceIp(tLog.getDeviceIp());
        entity.setModuleName(tLog.getModuleName());
        entity.setLevel(tLog.getLevel());
        entity.setTime(tLog.getTime());

        Map<String, String> extend = tLog.getExtend();
        entity.setUrl(extend.get("url"));
        entity.setUrlGroup(extend.get("urlgroup"));
        entity.setUrlFilterType(extend.get("urlfiltertype"));
        entity.setSrcZone(extend.get("srczone"));
        entity.setDstZone(extend.get("dstzone"));
        entity.setSrcIp(extend.get("srcip"));
        entity.setDstIp(extend.get("dstip"));
        // Ports must be integer text. A missing or non-numeric value throws out of get, and no
        // entity is returned.
        entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
        entity.setDstPort(Integer.parseInt(extend.get("dstport")));
        entity.setUser(extend.get("user"));
        entity.setProtocol(extend.get("protocol"));
        entity.setApplication(extend.get("app"));
        entity.setAction(extend.get("action"));
        entity.setSecurityPolicy(extend.get("securitypolicy"));
        entity.setProfile(extend.get("profile"));
        entity.setHost(extend.get("host"));
        // The mac and site keys fill userMac and place before fillUserAndPlace runs, so it
        // receives them already set.
        entity.setUserMac(extend.get("mac"));
        entity.setPlace(extend.get("site"));

        // Last step before return, so it sees the entity fully filled from extend.
        userPlaceAdapterUtil.fillUserAndPlace(entity, extend);

        return entity;
    }
}
