package com.jaltatia.ignite.tlog.core.service;

/**
 * The destination IP is passed as an int, not as dotted text.
 */
public interface IFlowCollectService {

    /**
     * 更新IP流量计数
     * @param dstIp
     */
    void saveDstIpFlow(int dstIp);
}
