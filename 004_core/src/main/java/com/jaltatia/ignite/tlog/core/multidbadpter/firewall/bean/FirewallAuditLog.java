/*
 * Mapped superclass, so JPA repeats these column mappings in each concrete subclass's own table
 * rather than in one shared table. A row holds the reporting device and module, an Integer time
 * and level, the source and destination zone, IP and port, protocol, action, and the audit policy,
 * profile, type and detail. Fields without @Column keep a default column name derived from the
 * field, and id is filled from the identity column.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean;

import com.jaltatia.ignite.tlog.core.multidbadpter.BasicLog;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Data;

/**
 * 防火墙审计日志:三张表log_firewall_audit/2/3共用的列映射
 */
@Data
@MappedSuperclass
public class FirewallAuditLog extends BasicLog {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "device_ip")
    private String deviceIp;
    @Column(name = "module_name")
    private String moduleName;
    @Column
    private Integer time;
    @Column
    private Integer level;
    private String type;
    @Column(name = "src_zone")
    private String srcZone;
    @Column(name = "dst_zone")
    private String dstZone;
    @Column(name = "src_ip")
    private String srcIp;
    @Column(name = "dst_ip")
    private String dstIp;
    @Column(name = "src_port")
    private Integer srcPort;
    @Column(name = "dst_port")
    private Integer dstPort;
    private String protocol;
    private String action;
    @Column(name = "audit_policy")
    private String auditPolicy;
    private String profile;
    @Column(name = "audit_type")
    private String auditType;
    private String detail;
}
