/*
 * Converts a content-type TLog into a ContentLogJdbc row. The common device fields (IP, module,
 * level, time) come straight from the TLog, and the rest are looked up by fixed lowercase keys in
 * its extend map. The UserPlaceAdapterUtil passed to the constructor then has the last word on
 * user and place. Any other log type is refused with an exception before anything is built.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.ContentLogJdbc;

import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Content 类型日志适配器 实现
 */
@Data
public class AutoContentLogAdapter implements AutoLogAdapter<ContentLogJdbc> {

    private static final Logger log = LoggerFactory.getLogger(AutoContentLogAdapter.class);
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    public AutoContentLogAdapter(UserPlaceAdapterUtil userPlaceAdapterUtil) {
        this.userPlaceAdapterUtil = userPlaceAdapterUtil;
    }

    @Override
    public ContentLogJdbc get(TLog tLog) throws Exception {
        // Guard clause: a TLog of any other type throws a plain Exception, so callers must send
        // each log to the adapter for its own type.
        if (!TLog.LOG_TYPE.CONTENT.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        } else {
            ContentLogJdbc entity = new ContentLogJdbc();
            entity.setDeviceIp(tLog.getDeviceIp());
            entity.setModuleName(tLog.getModuleName());
            entity.setLevel(tLog.getLevel());
            entity.setTime(tLog.getTime());

            Map<String, String> extend = tLog.getExtend();
            entity.setType(extend.get("type"));
            entity.setFileName(extend.get("filename"));
            entity.setFileType(extend.get("filetype"));
            entity.setSrcZone(extend.get("srczone"));
            entity.setDstZone(extend.get("dstzone"));
            entity.setSrcIp(extend.get("srcip"));
            entity.setDstIp(extend.get("dstip"));
            // The ports are the only parsed fields. A missing or non-numeric srcport or dstport
            // makes Integer.parseInt throw NumberFormatException out of get, while absent string
            // keys just leave nulls.
            entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
            entity.setDstPort(Integer.parseInt(extend.get("dstport")));
            entity.setUser(extend.get("user"));
            entity.setProtocol(extend.get("protocol"));
            entity.setApplication(extend.get("app"));
            entity.setAction(extend.get("action"));
            entity.setSecurityPolicy(extend.get("securitypolicy"));
            entity.setProfile(extend.get("profile"));
            entity.setDirection(extend.get("direction"));
            entity.setBehavior(extend.get("behavior"));
            entity.setUserMac(extend.get("mac"));
            entity.setPlace(extend.get("site"));
            // Runs after the raw mac and site values are copied, so any user or place data it
            // writes takes precedence over them.
            userPlaceAdapterUtil.fillUserAndPlace(entity, extend);
            return entity;
        }
    }
}
