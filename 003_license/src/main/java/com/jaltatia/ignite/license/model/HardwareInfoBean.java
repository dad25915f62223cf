package com.jaltatia.ignite.license.model;

import lombok.Data;

/**
 * The serials that HardwareInfo hashes into the server serial.
 */
@Data
public class HardwareInfoBean {
    private String cpuSerial;
    private String motherboardSerial;
    private String extraSerial;
    private String hardDriveSerial;
}
