/*
 * Mapped superclass whose columns each concrete subclass stores in its own table: the reporting
 * device and module, an Integer time and level, a username, manage_ip and detail text. The id
 * comes from the identity column, and username and detail take default column names.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean;

import com.jaltatia.ignite.tlog.core.multidbadpter.BasicLog;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Data;

/**
 * 操作日志:三张表log_operate/2/3共用的列映射
 */
@Data
@MappedSuperclass
public class OperateLog extends BasicLog {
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
    private String username;
    @Column(name = "manage_ip")
    private String manageIp;
    private String detail;
}
