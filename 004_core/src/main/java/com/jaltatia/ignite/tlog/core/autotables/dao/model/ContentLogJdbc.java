/*
 * A plain row of a content log table, not a JPA entity, so its Column names are read only by
 * DbConnectUtils.insert. Fields without one are written under their snake_case name, and reads map
 * columns back through BeanPropertyRowMapper.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

import javax.persistence.Column;

import lombok.Data;

@Data
public class ContentLogJdbc implements IpUserRw, UserPlaceRw {

    /**
     * Left out of every insert, so the database fills it.
     */
    private Long id;

    @Column(name = "device_ip")
    private String deviceIp;

    @Column(name = "module_name")
    private String moduleName;

    /**
     * A primitive long, so an unset time is written as 0, while unset Integer and String fields go
     * in as NULL.
     */
    private long time;

    private Integer level;

    private String user;

    @Column(name = "real_name")
    private String realName;

    private String type;

    @Column(name = "file_name")
    private String fileName;

    @Column(name = "file_type")
    private String fileType;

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

    private String profile;

    private String direction;

    private String behavior;

    @Column(name = "user_mac")
    private String userMac;

    private String place;
}
