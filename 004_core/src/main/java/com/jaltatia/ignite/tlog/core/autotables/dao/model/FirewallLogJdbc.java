/*
 * A plain row of a firewall audit log table, the widest of these rows, written by
 * DbConnectUtils.insert and read by BeanPropertyRowMapper. Each non-static field but id becomes
 * one column, and the columns and bound values come from one field list, so they stay in the same
 * order.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

import javax.persistence.Column;

import lombok.Data;

@Data
public class FirewallLogJdbc implements IpUserRw, UserPlaceRw {

    /**
     * Skipped by insert, so the database assigns it.
     */
    private Long id;

    @Column(name = "device_ip")
    private String deviceIp;

    @Column(name = "module_name")
    private String moduleName;

    /**
     * A primitive long: an unset time is written as 0, while unset objects are written as NULL.
     */
    private long time;

    private Integer level;

    private String user;

    @Column(name = "real_name")
    private String realName;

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

    private String application;

    private String url;

    private String host;

    private String title;

    /**
     * File and attachment sizes are kept as strings, so they are stored as given and not checked
     * as numbers.
     */
    @Column(name = "file_name")
    private String fileName;

    @Column(name = "file_size")
    private String fileSize;

    private String direction;

    /**
     * Written to the column ftp_cmd, as named here.
     */
    @Column(name = "ftp_cmd")
    private String ftpCmd;

    private String sender;

    private String receiver;

    private String subject;

    @Column(name = "attachment_name")
    private String attachmentName;

    @Column(name = "attachment_size")
    private String attachmentSize;

    private String account;

    @Column(name = "user_mac")
    private String userMac;

    private String place;
}
