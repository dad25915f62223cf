/*
 * Source of the current time for license checks, plus a hook to record the time seen.
 */
package com.jaltatia.ignite.license.time;

import java.util.Date;

/**
 * @Description: 时间源,用于动态读取时间
 */
public interface TimeSource {

    Date getTime();

    void recordTime();

}
