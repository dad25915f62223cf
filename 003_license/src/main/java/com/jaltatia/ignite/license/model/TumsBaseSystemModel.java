package com.jaltatia.ignite.license.model;

import java.util.List;

import lombok.Data;

/**
 * Content of a v3 licence, read from its JSON. notBefore and expiredAt are epoch milliseconds.
 */
@Data
public class TumsBaseSystemModel {
    private String version;
    private Long notBefore;
    private Long expiredAt;
    private String serverSerialNumber;
    private String licenseCode;
    private List<TumsSubSystemModel> authorizedSubsystems;
}
