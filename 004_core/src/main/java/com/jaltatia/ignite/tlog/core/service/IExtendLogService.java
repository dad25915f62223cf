package com.jaltatia.ignite.tlog.core.service;

import com.jaltatia.ignite.tlog.core.TLog;

/**
 * Nothing is returned, so any extension lands on the given tLog.
 */
public interface IExtendLogService {

    /**
     * 扩展流水日志
     * @param tLog 日志
     */
    void extendFlowLog(TLog tLog);
}
