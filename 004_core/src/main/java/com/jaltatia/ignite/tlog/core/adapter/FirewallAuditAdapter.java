/*
 * Fills a FirewallAuditLog subtype that the caller supplies, from a FIREWALL_AUDIT log, and
 * returns that same instance. The caller creates the entity; this class only writes into it.
 * Header values come from TLog, and audit details come from fixed keys in the extend map.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.LogAdapter;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog;

import java.util.Map;

public class FirewallAuditAdapter<T extends FirewallAuditLog> implements LogAdapter<T> {

    @Override
    public T get(TLog tLog, T entity) throws Exception {
        // The type check runs before any write, so a mismatched log leaves the entity untouched.
        if (!TLog.LOG_TYPE.FIREWALL_AUDIT.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

        entity.setDeviceIp(tLog.getDeviceIp());
        entity.setModuleName(tLog.getModuleName());
        entity.setLevel(tLog.getLevel());
        // The TLog time is narrowed to int.
        entity.setTime((int) tLog.getTime());

        Map<String, String> extend = tLog.getExtend();
        entity.setSrcZone(extend.get("srczone"));
        entity.setDstZone(extend.get("dstzone"));
        entity.setSrcIp(extend.get("srcip"));
        entity.setDstIp(extend.get("dstip"));
        // Port text that is missing or not numeric throws NumberFormatException after the earlier
        // fields are already written.
        entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
        entity.setDstPort(Integer.parseInt(extend.get("dstport")));
        entity.setType(extend.get("type"));
        entity.setProtocol(extend.get("protocol"));
        entity.setAction(extend.get("action"));
        entity.setAuditPolicy(extend.get("auditpolicy"));
        entity.setAuditType(extend.get("audittype"));
        entity.setProfile(extend.get("profile"));
        entity.setDetail(extend.get("detail"));

        return entity;
    }
}
