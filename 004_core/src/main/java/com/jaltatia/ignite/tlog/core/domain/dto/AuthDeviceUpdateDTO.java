package com.jaltatia.ignite.tlog.core.domain.dto;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AuthDeviceUpdateDTO {

    /**
     * Unboxed by the service, so it must be present.
     */
    @NotNull(message = "INVALID_PARAMS")
    private Integer deviceId;

    @NotBlank(message = "INVALID_PARAMS")
    private String deviceName;

    @NotBlank(message = "INVALID_PARAMS")
    private String deviceIp;
}
