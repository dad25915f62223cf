/*
 * Maps a firewall-audit TLog onto a FirewallLogJdbc. Besides the connection tuple, it copies audit
 * policy and type, web fields (url, host, title), file, FTP command and mail attachment details
 * from the extend map. Sizes such as filesize and attachmentsize stay as strings; only the two
 * ports are parsed into numbers. The UserPlaceAdapterUtil passed to the constructor runs last to
 * fill in user and place.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.FirewallLogJdbc;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Firewall 类型日志适配器 实现
 */
public class AutoFirewallLogAdapter implements AutoLogAdapter<FirewallLogJdbc> {

    private static final Logger log = LoggerFactory.getLogger(AutoFirewallLogAdapter.class);
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    public AutoFirewallLogAdapter(UserPlaceAdapterUtil userPlaceAdapterUtil) {
        this.userPlaceAdapterUtil = userPlaceAdapterUtil;
    }

    @Override
    public FirewallLogJdbc get(TLog tLog) throws Exception {
        // Rejects any log whose type is not FIREWALL_AUDIT with a plain Exception, so no partial
        // entity is returned.
        if (!TLog.LOG_TYPE.FIREWALL_AUDIT.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        } else {
            FirewallLogJdbc entity = new FirewallLogJdbc();
            entity.setDeviceIp(tLog.getDeviceIp());
            entity.setModuleName(tLog.getModuleName());
            entity.setLevel(tLog.getLevel());
            entity.setTime((int) tLog.getTime());

            Map<String, String> extend = tLog.getExtend();
            entity.setSrcZone(extend.get("srczone"));
            entity.setDstZone(extend.get("dstzone"));
            entity.setSrcIp(extend.get("srcip"));
            entity.setDstIp(extend.get("dstip"));
            // A missing or non-numeric port string makes Integer.parseInt throw
            // NumberFormatException, which aborts the conversion. Every other key tolerates
            // absence by storing null.
            entity.setSrcPort(Integer.parseInt(extend.get("srcport")));
            entity.setDstPort(Integer.parseInt(extend.get("dstport")));
            entity.setType(extend.get("type"));
            entity.setProtocol(extend.get("protocol"));
            entity.setAction(extend.get("action"));
            entity.setAuditPolicy(extend.get("auditpolicy"));
            entity.setAuditType(extend.get("audittype"));
            entity.setProfile(extend.get("profile"));
            entity.setUser(extend.get("user"));
            entity.setDetail(extend.get("detail"));
            entity.setApplication(extend.get("app"));
            entity.setUrl(extend.get("url"));
            entity.setHost(extend.get("host"));
            entity.setTitle(extend.get("title"));
            entity.setFileName(extend.get("filename"));
            // File and attachment sizes are passed through as raw strings, so any unit suffix in
            // them is kept as sent. This differs from the flow adapter, which converts its traffic
            // sizes to bytes.
            entity.setFileSize(extend.get("filesize"));
            entity.setDirection(extend.get("direction"));
            entity.setFtpCmd(extend.get("ftpcmd"));
            entity.setSender(extend.get("sender"));
            entity.setReceiver(extend.get("receiver"));
            entity.setSubject(extend.get("subject"));
            entity.setAttachmentName(extend.get("attachmentname"));
            entity.setAttachmentSize(extend.get("attachmentsize"));
            entity.setAccount(extend.get("account"));
            entity.setUserMac(extend.get("mac"));
            entity.setPlace(extend.get("site"));
            // Runs after mac and site are copied, so any user or place values it writes win over
            // them.
            userPlaceAdapterUtil.fillUserAndPlace(entity, extend);
            return entity;
        }

    }
}
