/*
 * Turns a flow-type TLog into a FlowLogJdbc. It copies the connection tuple, the interfaces and
 * the wireless station details from the extend map. It also converts the upflow and downflow
 * traffic strings to byte counts through getFlowByStr. Optional wireless keys get defaults instead
 * of null, and the injected UserPlaceAdapterUtil is applied last.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.FlowLogJdbc;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Flow 类型日志适配器 实现
 */
public class AutoFlowLogAdapter implements AutoLogAdapter<FlowLogJdbc> {

    private static final Logger log = LoggerFactory.getLogger(AutoFlowLogAdapter.class);
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    public AutoFlowLogAdapter(UserPlaceAdapterUtil userPlaceAdapterUtil) {
        this.userPlaceAdapterUtil = userPlaceAdapterUtil;
    }

    @Override
    public FlowLogJdbc get(TLog tLog) throws Exception {
        if (!TLog.LOG_TYPE.FLOW.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        } else {
            FlowLogJdbc entity = new FlowLogJdbc();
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
            // Unlike the content and email adapters, the application is read from the key
            // application, not app.
            entity.setApplication(extend.get("application"));
            entity.setIif(extend.get("iif"));
            entity.setOif(extend.get("oif"));
            // When absent, apmac, stamac and statype fall back to an empty string and projectid
            // falls back to "0", so those columns never receive null from this method.
            entity.setApMac(extend.get("apmac") == null ? "" : extend.get("apmac"));
            entity.setStaMac(extend.get("stamac") == null ? "" : extend.get("stamac"));
            entity.setStaType(extend.get("statype") == null ? "" : extend.get("statype"));
            entity.setProjectId(extend.get("projectid") == null ? "0" : extend.get("projectid"));
            // Both traffic keys are required: getFlowByStr calls length on its argument, so a
            // missing upflow or downflow throws NullPointerException.
            entity.setUpflow(getFlowByStr(extend.get("upflow")));
            entity.setDownflow(getFlowByStr(extend.get("downflow")));
            entity.setUser(extend.get("user"));
            entity.setUserMac(extend.get("mac"));
            entity.setPlace(extend.get("site"));
            userPlaceAdapterUtil.fillUserAndPlace(entity, extend);
            return entity;
        }

    }

    /**
     * 根据流量字符串获取 Long 类型，带单位的字符串需要转成 Byte 单位。
     */
    private Long getFlowByStr(String flow) {
        // Expects digits, an optional unit letter, then exactly one trailing character. The
        // second-to-last character picks the case. A digit means no unit, so index moves up and
        // only the last character is dropped. K, M, G, T or P select a power of 1024, and the
        // letter is cut as well. For example, "1500B" gives 1500 and "10KB" gives 10 * 1024 =
        // 10240. Any other letter keeps the factor at 1 and still drops two characters. A string
        // shorter than two characters throws StringIndexOutOfBoundsException.
        long multiple = 1;
        int index = flow.length() - 2;
        final char c = flow.charAt(index);
        if (c >= '0' && c <= '9') {
            index += 1;
        } else if ('K' == c) {
            multiple *= 1024;
        } else if ('M' == c) {
            multiple *= 1024 * 1024;
        } else if ('G' == c) {
            multiple *= 1024 * 1024 * 1024;
        } else if ('T' == c) {
            // From T upward the factor needs long arithmetic (the 1024L), because 1024^4 exceeds
            // int range; 1024^3 for G still fits in an int.
            multiple *= 1024L * 1024 * 1024 * 1024;
        } else if ('P' == c) {
            multiple *= 1024L * 1024 * 1024 * 1024 * 1024;
        }
        return Long.parseLong(flow.substring(0, index)) * multiple;
    }

}
