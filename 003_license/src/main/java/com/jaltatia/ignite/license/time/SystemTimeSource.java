/*
 * Plain time source: returns the current clock and records nothing, so no stored-time check
 * applies.
 */
package com.jaltatia.ignite.license.time;

import java.util.Date;

/**
 * @Description: 基于系统时间读取时间源
 */
public class SystemTimeSource implements TimeSource {

    @Override
    public Date getTime() {
        return new Date();
    }

    @Override
    public void recordTime() {

    }
}
