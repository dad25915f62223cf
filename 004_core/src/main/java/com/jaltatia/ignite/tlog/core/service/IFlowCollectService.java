package com.jaltatia.ignite.tlog.core.service;

/**
 * The time is the end of the collection window, in epoch seconds.
 */
public interface IFlowCollectService {

    /**
     * 更新IP流量计数
     * @param time
     */
    void saveDstIpFlow(int time);
}
