package com.jaltatia.ignite.license.util;

/**
 * Stand-in for the all-in-one (AIO) appliance, whose firmware hands out the AIO and machine
 * serials; that device is not part of this code. Here the machine is never an all-in-one: both
 * serials are null, so the managers use the hardware serial from HardwareInfo.
 */
public class AioMachineUtil {

    public static String getAioSerial() {
        return null;
    }

    public static String getMachineSerial() {
        return null;
    }
}
