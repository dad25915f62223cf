/*
 * Holds a list of IP strings; Lombok @Data generates the accessors.
 */
package com.jaltatia.ignite.tlog.core.domain.dto;

import java.util.List;

import lombok.Data;

@Data
public class OnIpUserDeletedDTO {

    private List<String> ipList;
}
