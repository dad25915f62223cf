package com.jaltatia.ignite.jeelib.snowflake;

/**
 * Twitter snowflake: milliseconds since 2020-01-01, 5 bits data centre, 5 bits machine and 12 bits
 * sequence.
 */
public class Snowflake {
    private static final long EPOCH = 1577836800000L;

    private final long dataCenterId;
    private final long machineId;
    private long sequence = 0;
    private long lastTimestamp = -1;

    public Snowflake(long dataCenterId, long machineId) {
        this.dataCenterId = dataCenterId;
        this.machineId = machineId;
    }

    public synchronized long nextId() {
        // A clock that steps back keeps counting on the last timestamp.
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & 0xFFF;
            while (sequence == 0 && timestamp <= lastTimestamp) {
                timestamp = System.currentTimeMillis();
            }
        } else {
            sequence = 0;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << 22) | (dataCenterId << 17) | (machineId << 12) | sequence;
    }
}
