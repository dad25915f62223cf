/*
 * Request body with the name and IP of a device to save.
 */
package com.jaltatia.ignite.tlog.core.domain.dto;

import lombok.Data;

@Data
public class AuthDeviceCreateDTO {

    private String deviceName;

    private String deviceIp;
}
