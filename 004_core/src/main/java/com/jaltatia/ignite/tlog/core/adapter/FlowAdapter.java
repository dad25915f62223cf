/*
 * Fills a FlowLog that the caller supplies, from a FLOW log, and returns the same instance. Most
 * fields are copied from the extend map. The upflow and downflow texts, such as "63KB", are turned
 * into byte counts by getFlowByStr using powers of 1024.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.LogAdapter;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog;

import java.util.Map;

public class FlowAdapter<T extends FlowLog> implements LogAdapter<T> {

    @Override
    public T get(TLog tLog, T entity) throws Exception {
        if (!TLog.LOG_TYPE.FLOW.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

        entity.setDeviceIp(tLog.getDeviceIp());
        entity.setModuleName(tLog.getModuleName());
        entity.setLevel(tLog.getLevel());
        entity.setTime((int) tLog.getTime());

        Map<String, String> extend = tLog.getExtend();
        entity.setSrcZone(extend.get("srczone"));
        entity.setDstZone(extend.get("dstzone"));
        entity.setSrcIp(extend.get("srcip"));
        entity.setDstIp(extend.get("dstip"));
        entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
        entity.setDstPort(Integer.parseInt(extend.get("dstport")));
        entity.setProtocol(extend.get("protocol"));
        entity.setApplication(extend.get("application"));
        entity.setIif(extend.get("iif"));
        entity.setOif(extend.get("oif"));
        entity.setUpflow(getFlowByStr(extend.get("upflow")));
        entity.setDownflow(getFlowByStr(extend.get("downflow")));

        return entity;
    }

    /**
     * Reads the second-to-last character. If it is K, M, G, T or P, it sets the multiplier, and
     * the number is everything before it. If it is a digit, only the last character is dropped:
     * "63KB" gives 63 × 1024 = 64512, and "500B" gives 500. Any other character keeps the
     * multiplier at 1 but still cuts two characters. Input must be non-null and at least two
     * characters long.
     */
    private Long getFlowByStr(String flow) {
        long multiple = 1;
        int index = flow.length() - 2;
        char c = flow.charAt(index);
        if (c >= '0' && c <= '9') {
            index = flow.length() - 1;
        } else if ('K' == c) {
            multiple *= 1024;
        } else if ('M' == c) {
            multiple *= 1024 * 1024;
        } else if ('G' == c) {
            multiple *= 1024 * 1024 * 1024;
        } else if ('T' == c) {
            // T and P start with a long operand so the product is computed in long. G's 1024³
            // still fits in an int.
            multiple *= 1024L * 1024 * 1024 * 1024;
        } else if ('P' == c) {
            multiple *= 1024L * 1024 * 1024 * 1024 * 1024;
        }
        return Long.parseLong(flow.substring(0, index))*multiple;

    }

    /**
     * Prints 64512 for the sample "63KB".
     */
    public static void main(String[] args) {
        Long flowByStr = new FlowAdapter<>().getFlowByStr("63KB");
        System.out.println(flowByStr);
    }
}
