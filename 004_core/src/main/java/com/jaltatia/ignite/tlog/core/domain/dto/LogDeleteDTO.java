/*
 * Validated request body naming the log ids to act on.
 */
package com.jaltatia.ignite.tlog.core.domain.dto;

import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LogDeleteDTO {

    /**
     * The list must be non-empty, and each id non-null and at least 1.
     */
    @NotEmpty
    private List<@NotNull @Min(1) Long> logIds;
}
