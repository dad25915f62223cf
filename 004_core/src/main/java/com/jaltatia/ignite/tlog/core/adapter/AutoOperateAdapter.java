/*
 * Converts an operate-type TLog into an OperateLogJdbc holding the common device fields plus
 * manage IP, username and detail from the extend map. Unlike the other adapters, it has no
 * dependencies and no user or place enrichment. It parses no numbers, so missing keys only produce
 * nulls.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.OperateLogJdbc;

import java.util.Map;

/**
 * <p>
 * Operate 类型日志适配器 实现
 */
public class AutoOperateAdapter implements AutoLogAdapter<OperateLogJdbc> {

    @Override
    public OperateLogJdbc get(TLog tLog) throws Exception {
        // Any non-OPERATE log throws before an entity is built.
        if (!TLog.LOG_TYPE.OPERATE.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        } else {
            OperateLogJdbc entity = new OperateLogJdbc();
            entity.setDeviceIp(tLog.getDeviceIp());
            entity.setModuleName(tLog.getModuleName());
            entity.setLevel(tLog.getLevel());
            entity.setTime((int) tLog.getTime());

            Map<String, String> extend = tLog.getExtend();
            entity.setManageIp(extend.get("manageip"));
            entity.setUsername(extend.get("username"));
            entity.setDetail(extend.get("detail"));
            return entity;
        }

    }
}
