/*
 * Fills an OperateLog that the caller supplies, from an OPERATE log. It copies the header fields
 * from TLog plus the manage IP, user name and detail from the extend map, and returns the same
 * instance.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.LogAdapter;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog;

import java.util.Map;

public class OperateAdapter<T extends OperateLog> implements LogAdapter<T> {

    @Override
    public T get(TLog tLog, T entity) throws Exception {
        // A type mismatch throws before the entity is touched.
        if (!TLog.LOG_TYPE.OPERATE.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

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
