/*
 * Holds a map from string keys to string-to-string maps, with Lombok accessors.
 */
package com.jaltatia.ignite.tlog.core.domain.dto;

import java.util.Map;

import lombok.Data;

@Data
public class OnIpUserUpdatedDTO {

    private Map<String, Map<String, String>> ipUserMap;
}
