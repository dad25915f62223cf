package com.jaltatia.ignite.license.model;

import lombok.Data;

/**
 * Extra of a VMS licence in the legacy format; TrueLicense stores it as a Java bean.
 */
@Data
public class LicenseCheckModel {
    private String serverSerialNumber;
    private String licenseCode;
    private Integer ipcNumber;
    private Integer liveNumber;
    private String aioType;
}
