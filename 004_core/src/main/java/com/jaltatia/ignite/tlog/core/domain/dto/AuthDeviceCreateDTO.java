package com.jaltatia.ignite.tlog.core.domain.dto;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class AuthDeviceCreateDTO {

    @NotBlank(message = "INVALID_PARAMS")
    private String deviceName;

    @NotBlank(message = "INVALID_PARAMS")
    private String deviceIp;
}
