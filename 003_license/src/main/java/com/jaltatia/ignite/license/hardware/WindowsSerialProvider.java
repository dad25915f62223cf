package com.jaltatia.ignite.license.hardware;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads serials on Windows through wmic. The extra serial stays null, as on Linux.
 */
public class WindowsSerialProvider extends HardwareInfo {

    @Override
    protected String getCpuSerial() {
        return wmic("cpu", "ProcessorId");
    }

    @Override
    protected String getMotherboardSerial() {
        return wmic("baseboard", "SerialNumber");
    }

    @Override
    protected String getExtraSerial() {
        return null;
    }

    @Override
    protected String getHardDriveSerial() {
        return wmic("diskdrive", "SerialNumber");
    }

    /**
     * wmic prints a header line, then one value a line; the first non-blank value is kept.
     */
    @SneakyThrows
    private static String wmic(String alias, String property) {
        Process process = Runtime.getRuntime().exec(new String[]{"wmic", alias, "get", property});
        process.getOutputStream().close();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            return reader.lines().skip(1).map(String::trim).filter(StringUtils::isNotBlank).findFirst().orElse("");
        }
    }
}
