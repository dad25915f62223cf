/*
 * Request body that picks a saved device by id and gives its new name and IP.
 */
package com.jaltatia.ignite.tlog.core.domain.dto;

import lombok.Data;

@Data
public class AuthDeviceUpdateDTO {

    private Integer deviceId;

    private String deviceName;

    private String deviceIp;
}
