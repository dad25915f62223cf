/*
 * A plain row of a router audit log table, written by DbConnectUtils.insert and read by
 * BeanPropertyRowMapper. Unlike the other rows it has no src_ip column.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

import javax.persistence.Column;

import lombok.Data;

@Data
public class RouterLogJdbc implements IpUserRw, UserPlaceRw {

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

    @Column(name = "user_group")
    private String userGroup;

    /**
     * getSrcIp also returns this value. Insert walks fields, not getters, so this is the only
     * column written for it.
     */
    @Column(name = "user_ip")
    private String userIp;

    private String user;

    @Column(name = "real_name")
    private String realName;

    @Column(name = "app_type")
    private String appType;

    @Column(name = "app_name")
    private String appName;

    @Column(name = "website_group")
    private String websiteGroup;

    @Column(name = "website_url")
    private String websiteUrl;

    /**
     * An Integer here, unlike the string action of the other log rows, so a mapped value must be
     * numeric.
     */
    private Integer action;

    private String detail;

    @Column(name = "user_mac")
    private String userMac;

    private String place;

    /**
     * The user IP is this log's source IP; it is no column of its own.
     */
    public String getSrcIp() {
        return userIp;
    }
}
