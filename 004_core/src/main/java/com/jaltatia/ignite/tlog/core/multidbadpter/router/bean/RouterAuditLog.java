/*
 * Mapped superclass holding the columns that its per-table subclasses share: the reporting device
 * and module, an Integer time and level, the user's group and IP, the application type and name,
 * the website group and URL, an Integer action and detail text. Action and detail have no @Column
 * and take JPA's default column names, and id comes from the identity column.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.router.bean;

import com.jaltatia.ignite.tlog.core.multidbadpter.BasicLog;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Data;

/**
 * 路由审计日志:三张表log_router_audit/2/3共用的列映射。action: 0被阻止,1放行
 */
@Data
@MappedSuperclass
public class RouterAuditLog extends BasicLog {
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
    @Column(name = "user_group")
    private String userGroup;
    @Column(name = "user_ip")
    private String userIp;
    @Column(name = "app_type")
    private String appType;
    @Column(name = "app_name")
    private String appName;
    @Column(name = "website_group")
    private String websiteGroup;
    @Column(name = "website_url")
    private String websiteUrl;
    private Integer action;
    private String detail;
}
