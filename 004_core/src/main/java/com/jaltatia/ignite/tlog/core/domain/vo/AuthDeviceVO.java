/*
 * Row returned when listing saved devices: its id, name and IP.
 */
package com.jaltatia.ignite.tlog.core.domain.vo;

import lombok.Data;

@Data
public class AuthDeviceVO {

    private Integer deviceId;

    private String deviceName;

    private String deviceIp;
}
