/*
 * Fills a SystemLog that the caller supplies, from a SYSTEM log, with the device IP, module,
 * level, time narrowed to int and the raw detail text. It returns the same instance, and the
 * detail is not parsed here.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.LogAdapter;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog;

public class SystemLogAdapter<T extends SystemLog> implements LogAdapter<T> {

    @Override
    public T get(TLog tLog, T entity) throws Exception {
        if (!TLog.LOG_TYPE.SYSTEM.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

        entity.setDeviceIp(tLog.getDeviceIp());
        entity.setModuleName(tLog.getModuleName());
        entity.setLevel(tLog.getLevel());
        entity.setTime((int) tLog.getTime());
        entity.setDetail(tLog.getDetail());
        return entity;
    }
}
