/*
 * Time helpers that work in epoch seconds. The constants are durations in seconds, and day
 * boundaries are computed at a fixed UTC+8 offset.
 */
package com.jaltatia.ignite.tlog.core.utils;

import ch.qos.logback.core.util.TimeUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

public class TimeUtils {

    public final static int MINUTE = 60;
    public final static int HOUR = MINUTE * 60;
    public final static int HALF_DAY = HOUR * 12;
    public final static int DAY = HOUR * 24;
    public final static int WEEK = DAY * 7;
    public final static ZoneOffset CHINA_ZONE_OFFSET = ZoneOffset.ofHours(8);

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int millisToSecond(long millis) {
        // Integer division drops the remainder, so 1999 ms gives 1 second.
        return (int) (millis / 1000);
    }

    public static int currentTimeSecond() {
        return TimeUtils.millisToSecond(TimeUtils.currentTimeMillis());
    }
    
    /**
     * 向上取半时
     */
	public static long getHalfHourTime(int now) {
		// The next hour after now: at 10:10 it returns 10:30; at 10:40 it returns 11:00.
		long newBeginTime = TimeUtil.computeStartOfNextHour(now * 1000L) / 1000;
		long secondsPerHalfHour = 1800;
		// Fewer than 1800 seconds to the next hour means now is past the half hour, so the next
		// hour is the result. Otherwise the half hour before it is used.
		if (newBeginTime - now < secondsPerHalfHour) {
			return  newBeginTime;
		} else {
			return  newBeginTime - secondsPerHalfHour;
		}
	}

    /**
     *
     * @param timeInSeconds in seconds
     * @return the beginning of the day which the given timeInSeconds belong to, in seconds
     */
    public static long beginOfDayInSeconds(int timeInSeconds) {
        // Converts to local date-time at UTC+8, keeps the date and goes back to midnight. For
        // example, 0 (01-01 08:00 local) gives -28800.
        return LocalDate.from(LocalDateTime.ofEpochSecond(timeInSeconds, 0, CHINA_ZONE_OFFSET))
                .atStartOfDay()
                .toEpochSecond(CHINA_ZONE_OFFSET);
    }
    /**
     * 向上取四时
     */
    public static  long getQuarterTime(int now){
        long result = 0L;
        long newBeginTime = beginOfDayInSeconds(now);
        long quarter = 6L * HOUR;
        // Tries the boundaries 06:00, 12:00, 18:00 and the next midnight in turn, and takes the
        // first one that is not earlier than now. For example, 13:00 gives 18:00, 12:00 exactly
        // gives 12:00, and midnight exactly gives 06:00. The next midnight is always after now, so
        // the initial 0 is never returned.
        for(int i =1;i<=4;i++){
            long resTime = newBeginTime + quarter * i;
            if(now<=resTime){
                result =  resTime;
                break;
            }
        }
        return result;
    }
}
