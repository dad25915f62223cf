/*
 * A plain row of an operate log table holding who acted from which manage IP and the detail,
 * written and read through DbConnectUtils.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao.model;

import javax.persistence.Column;

import lombok.Data;

@Data
public class OperateLogJdbc {

    private Long id;

    @Column(name = "device_ip")
    private String deviceIp;

    @Column(name = "module_name")
    private String moduleName;

    private long time;

    private Integer level;

    private String username;

    @Column(name = "manage_ip")
    private String manageIp;

    private String detail;
}
