/*
 * Maps a THREAT log into a new ThreatLogJdbc. Header fields come from TLog, and each threat
 * attribute is read from the extend map under a fixed lower-case key. A missing key leaves its
 * field null, except the two ports, which must hold integer text. The OS value has a second key to
 * fall back on.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.ThreatLogJdbc;

import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * The class declares no fields, so Lombok adds no accessors here.
 */
@lombok.Data
public class AutoThreatLogAdapter implements AutoLogAdapter<ThreatLogJdbc> {

    @Override
    public ThreatLogJdbc get(TLog tLog) throws Exception {
        // A wrong log type throws before any field is read or the entity is created.
        if (!TLog.LOG_TYPE.THREAT.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

        ThreatLogJdbc entity = new ThreatLogJdbc();
        entity.setDeviceIp(tLog.getDeviceIp());
        entity.setModuleName(tLog.getModuleName());
        entity.setLevel(tLog.getLevel());
        entity.setTime(tLog.getTime());

        Map<String, String> extend = tLog.getExtend();
        entity.setThreatType(extend.get("threattype"));
        entity.setSrcZone(extend.get("srczone"));
        entity.setDstZone(extend.get("dstzone"));
        entity.setSrcIp(extend.get("srcip"));
        entity.setDstIp(extend.get("dstip"));
        // Integer.parseInt throws NumberFormatException when a port is absent or not numeric,
        // which fails the whole conversion.
        entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
        entity.setDstPort(Integer.parseInt(extend.get("dstport")));
        entity.setProtocol(extend.get("protocol"));
        entity.setApplication(extend.get("app"));
        entity.setAction(extend.get("action"));
        entity.setSecurityPolicy(extend.get("securitypolicy"));
        entity.setThreatName(extend.get("threatname"));
        entity.setThreatId(extend.get("threatid"));
        entity.setIpsProfile(extend.get("ipsprofile"));
        entity.setSeverity(extend.get("severity"));

        // OS is read from "os". When that is null or empty, the key "0s" is read instead, and if
        // both are absent the value stays null.
        String os = extend.get("os");
        if (StringUtils.isEmpty(os)) {
            os = extend.get("0s");
        }
        entity.setOs(os);

        entity.setIpsType(extend.get("ipstype"));
        entity.setAccessContent(extend.get("accesscontent"));
        entity.setAvProfile(extend.get("avprofile"));
        entity.setFileName(extend.get("filename"));
        entity.setFileType(extend.get("filetype"));
        entity.setHash(extend.get("hash"));


        return entity;
    }
}
