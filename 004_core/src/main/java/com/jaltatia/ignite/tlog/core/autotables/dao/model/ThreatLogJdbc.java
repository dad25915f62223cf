/*
 * A plain row of a threat log table, written by DbConnectUtils.insert under its Column names or
 * snake_case field names and read back by BeanPropertyRowMapper. It carries the source and
 * destination fields but not the user fields of the other rows.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

import javax.persistence.Column;

import lombok.Data;

@Data
public class ThreatLogJdbc {

    /**
     * Left out of inserts, so the database assigns it.
     */
    private Long id;

    @Column(name = "device_ip")
    private String deviceIp;

    @Column(name = "module_name")
    private String moduleName;

    /**
     * A primitive long: an unset time goes in as 0.
     */
    private long time;

    private Integer level;

    @Column(name = "threat_type")
    private String threatType;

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

    private String application;

    private String action;

    @Column(name = "security_policy")
    private String securityPolicy;

    @Column(name = "threat_name")
    private String threatName;

    @Column(name = "threat_id")
    private String threatId;

    private String risk;

    /**
     * The only count field of this row, and an Integer, so an absent count stays NULL.
     */
    @Column(name = "threat_num")
    private Integer threatNum;

    @Column(name = "ips_profile")
    private String ipsProfile;

    private String severity;

    private String os;

    @Column(name = "ips_type")
    private String ipsType;

    @Column(name = "access_content")
    private String accessContent;

    @Column(name = "av_profile")
    private String avProfile;

    @Column(name = "file_name")
    private String fileName;

    @Column(name = "file_type")
    private String fileType;

    /**
     * Written under its own name, hash, as it has no Column annotation.
     */
    private String hash;
}
