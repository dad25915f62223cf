package com.jaltatia.ignite.tlog.core.autotables.creator;

import com.jaltatia.ignite.tlog.core.TLog;

import java.util.List;

/**
 * Resolves the table a log type currently writes to and lists its tables.
 */
public interface ITableDetails {
    /**
     * 获取表的当前写入表名
     * @param type
     * @return
     */
    String getCurTableName(TLog.LOG_TYPE type);

    /**
     * 初始化后处理
     */
    void postInit();

    /**
     * 获取表名列表
     * @param logType
     * @return
     */
    List<String> getTableListByType(TLog.LOG_TYPE logType);
}
