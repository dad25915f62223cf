package com.jaltatia.ignite.tlog.core.service;

import com.jaltatia.ignite.tlog.core.TLog;

/**
 * After each config write, call the matching fetch method, or the in* checks keep using the old
 * config.
 */
public interface ITLogCheckService {

    /**
     * 从数据库中查询屏蔽规则的配置
     */
    void fetchCfgBlockRule();

    /**
     * 从数据库中查询设备审计的配置
     */
    void fetchAuthDeviceIpSet();


    /**
     * 日志检测屏蔽规则
     * @param tLog
     * @return
     */
    boolean inBlockRule(TLog tLog);

    /**
     * 日志检测设备审计规则
     * @param tLog
     * @return
     */
    boolean inAuthDevice(TLog tLog);


}
