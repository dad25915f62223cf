/*
 * Supplies Linux hardware serials by running shell commands and reading their output: dmidecode
 * gives the CPU ID and the first Serial Number, and hdparm gives the disk serial. detectDiskType
 * picks which disk hdparm reads by looking for sd or hd in fdisk output. No extra serial is
 * provided.
 */
package com.jaltatia.ignite.license.hardware;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxHardwareInfo extends HardwareInfo {
    private static Logger logger = LoggerFactory.getLogger(LinuxHardwareInfo.class);

    @Override
    @SneakyThrows
    protected String getCpuSerial() {
        String result = "";
        String[] shell = new String[]{"/bin/bash", "-c", "dmidecode -t processor | grep 'ID' | awk -F ':' '{print $2}' | head -n 1"};
        Process process = Runtime.getRuntime().exec(shell);
        // Closing the child's stdin signals that no input will come.
        process.getOutputStream().close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Only the first output line is used. awk splits on the colon, so "ID: X" arrives as " X"
        // and trim leaves "X".
        String serial = reader.readLine().trim();
        if (StringUtils.isNotBlank(serial)) {
            result = serial;
        }
        reader.close();
        logger.info("Cpu serial is : {}", result);
        return result;
    }

    @Override
    @SneakyThrows
    protected String getMotherboardSerial() {
        String result = "";
        // Takes the first "Serial Number" line across all dmidecode sections, whichever device
        // reports it first.
        String[] shell = new String[]{"/bin/bash", "-c", "dmidecode | grep 'Serial Number' | awk -F ':' '{print $2}' | head -n 1"};
        Process process = Runtime.getRuntime().exec(shell);
        process.getOutputStream().close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String serial = reader.readLine().trim();
        if (StringUtils.isNotBlank(serial)) {
            result = serial;
        }
        reader.close();
        logger.info("Motherboard serial number is : {}", result);
        return result;
    }

    @Override
    protected String getExtraSerial() {
        // Returns null, which getServerSerialNumber passes to setExtraSerial.
        return null;
    }

    /**
     * Runs hdparm -i on /dev/sda or /dev/hda and keeps the text after the first "SerialNo" plus
     * one separator character, so a line ending in "SerialNo" + separator + "ABC" yields "ABC".
     * When the first branch is not taken, detectDiskType, and so fdisk, runs a second time. Any
     * other disk type yields "unknown".
     */
    @Override
    @SneakyThrows
    public String getHardDriveSerial() {
        String result = "";
        String row = null;
        if (detectDiskType() == "scsi") {
            Process process = Runtime.getRuntime().exec("hdparm -i /dev/sda");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((row = in.readLine()) != null) {
                String cmd = "SerialNo";
                if (row.contains(cmd)) {
                    String serial = row.substring(row.indexOf(cmd) + cmd.length() + 1);// +1 is :
                    result = serial;
                    break;
                }
            }
            in.close();
        } else if (detectDiskType() == "ide") {
            Process process = Runtime.getRuntime().exec("hdparm -i /dev/hda");
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((row = in.readLine()) != null) {
                String cmd = "SerialNo";
                if (row.contains(cmd)) {
                    String serial = row.substring(row.indexOf(cmd) + cmd.length() + 1);// +1 is :
                    result = serial;
                    break;
                }
            }
            in.close();
        } else {
            result = "unknown";
        }

        // Removes spaces left around the serial on the hdparm line.
        result = result.trim();
        logger.info("Hard drive serial number is : {}", result);
        return result;
    }

    /**
     * Scans fdisk -l output line by line. The first line containing "sd" gives "scsi", and the
     * first containing "hd" gives "ide". A line with both gives "scsi" because "sd" is checked
     * first. With neither, the returned fallback matches neither branch in getHardDriveSerial.
     */
    public static String detectDiskType() throws IOException {
        Process process = Runtime.getRuntime().exec("fdisk -l");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains("sd")) {
                return "scsi";
            } else if (line.contains("hd")) {
                return "ide";
            }
        }
        reader.close();
        return "unkonwn";
    }
}
