package com.jaltatia.ignite.tlog.core.domain.dto;

import java.util.List;

import lombok.Data;

@Data
public class AuthDeviceDeleteDTO {

    /**
     * A null or empty list deletes nothing.
     */
    private List<Integer> ids;
}
