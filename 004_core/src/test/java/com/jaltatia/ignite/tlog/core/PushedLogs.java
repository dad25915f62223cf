package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Test helper: pushes logs through TLogCache.push, as the receivers do, and waits for the take
 * thread and the executor to store them.
 */
final class PushedLogs {

    private PushedLogs() {
    }

    /** extend is given as key, value, key, value ... */
    static TLog push(TLog.LOG_TYPE type, String deviceIp, int level, long time, String detail, String... extend) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < extend.length; i += 2) {
            map.put(extend[i], extend[i + 1]);
        }
        TLog log = TLog.Builder.create().TYPE(type).deviceIp(deviceIp).level(level).datetime(time)
                .module("kernel").detail(detail).extend(map).build();
        TLogCache.push(log);
        return log;
    }

    /** Rows of the type's current table that match the where clause. */
    static int count(TLog.LOG_TYPE type, String where, Object... args) {
        return select(type, "count(*)", Integer.class, where, args);
    }

    static <T> T select(TLog.LOG_TYPE type, String what, Class<T> result, String where, Object... args) {
        String table = SpringContextHolder.getBean(TableDetailsImpl.class).getCurTableName(type);
        return SpringContextHolder.getBean(JdbcTemplate.class)
                .queryForObject("select " + what + " from " + table + " where " + where, result, args);
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("not done within 10 s");
            }
            LockSupport.parkNanos(100_000_000L);
        }
    }
}
