/*
 * Fills a PolicyLog that the caller supplies, from a POLICY log. It copies the header fields plus
 * the zones, addresses, ports, protocol, application, action and security policy from the extend
 * map, and returns the same instance it was given.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.LogAdapter;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog;

import java.util.Map;

public class PolicyLogAdapter<T extends PolicyLog> implements LogAdapter<T> {

    @Override
    public T get(TLog tLog, T entity) throws Exception {
        if (!TLog.LOG_TYPE.POLICY.equals(tLog.getLogType())) {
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
        // Ports must be integer text. A missing or non-numeric value throws NumberFormatException
        // out of get after the earlier fields are already written to the entity.
        entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
        entity.setDstPort(Integer.parseInt(extend.get("dstport")));
        entity.setProtocol(extend.get("protocol"));
        entity.setApplication(extend.get("application"));
        entity.setAction(extend.get("action"));
        entity.setSecurityPolicy(extend.get("securitypolicy"));

        return entity;
    }
}
