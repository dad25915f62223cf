/*
 * Runs TableDetailsImpl's scheduled tableTask by reflection for the URL type only, with
 * MAX_TABLE_NUMBER set five rows above the first table's count. For example, if that count starts
 * at 0, max is 5. Four logs make 4 of 5 rows, so the first run must create an empty spare table
 * while writes stay on the first table, even after postInit runs again. A fifth log makes 5 of 5,
 * so the second run must switch writes to the spare without adding another table. Logs come from
 * LogIngestTest.sample with their own IP.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.TLog.LOG_TYPE;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static com.jaltatia.ignite.tlog.core.PushedLogs.await;
import static com.jaltatia.ignite.tlog.core.LogIngestTest.sample;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

@SpringBootTest
class RolloverTest {

    private static final String IP = "10.5.2.1";
    private static final long T = 1_500_200_000L;

    @Autowired
    private TableDetailsImpl tableDetails;

    @Autowired
    private TableInfoRepository tableInfoRepository;

    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Runs the scheduled rollover task with maxCount set to max, for this one type only, so the
     * other types' tables that other tests write stay as they are.
     */
    @SuppressWarnings("unchecked")
    static void rollOver(TableDetailsImpl tableDetails, LOG_TYPE type, long max) {
        // currentDbMap is static, so it is read and set on the class, not the instance.
        Map<LOG_TYPE, String> all = (Map<LOG_TYPE, String>) ReflectionTestUtils.getField(TableDetailsImpl.class, "currentDbMap");
        // A mutable copy holding only this type, so tableTask sees nothing else and can replace
        // the entry.
        Map<LOG_TYPE, String> one = new HashMap<>(Map.of(type, all.get(type)));
        Object maxCount = ReflectionTestUtils.getField(tableDetails, "MAX_TABLE_NUMBER");
        ReflectionTestUtils.setField(TableDetailsImpl.class, "currentDbMap", one);
        ReflectionTestUtils.setField(tableDetails, "MAX_TABLE_NUMBER", max);
        try {
            // The finally block runs even if tableTask throws: it carries the type's table name,
            // possibly switched, back into the full map and restores the map and the old maximum.
            ReflectionTestUtils.invokeMethod(tableDetails, "tableTask");
        } finally {
            all.put(type, one.get(type));
            ReflectionTestUtils.setField(TableDetailsImpl.class, "currentDbMap", all);
            ReflectionTestUtils.setField(tableDetails, "MAX_TABLE_NUMBER", maxCount);
        }
    }

    private void push(int from, int to) {
        for (int i = from; i < to; i++) {
            TLogCache.push(sample(LOG_TYPE.URL, IP, T + i));
        }
    }

    private int count(String table) {
        // Counts only this test's IP, so URL rows pushed by other tests don't affect the expected
        // counts.
        return jdbc.queryForObject("select count(*) from " + table + " where device_ip = ?", Integer.class, IP);
    }

    @Test
    void aSpareTableIsMadeAtEightyPercentAndTakesOverAtTheMaximum() {
        String first = tableDetails.getCurTableName(LOG_TYPE.URL);
        // The maximum is set from the count at the start; the assertions that follow assume no
        // other URL rows arrive meanwhile.
        long max = DbConnectUtils.count(first, "") + 5;
        int tables = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(LOG_TYPE.URL).size();

        push(0, 4);
        await(() -> count(first) == 4);
        rollOver(tableDetails, LOG_TYPE.URL, max);
        // The newest table by start time is the spare.
        String spare = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(LOG_TYPE.URL).get(0).getName();
        assertNotEquals(first, spare);
        assertEquals(0, DbConnectUtils.count(spare, ""));
        assertEquals(first, tableDetails.getCurTableName(LOG_TYPE.URL));
        // a restart keeps writing to the older table while the spare is empty
        tableDetails.postInit();
        assertEquals(first, tableDetails.getCurTableName(LOG_TYPE.URL));

        push(4, 5);
        await(() -> count(first) == 5);
        rollOver(tableDetails, LOG_TYPE.URL, max);
        assertEquals(spare, tableDetails.getCurTableName(LOG_TYPE.URL));
        // Only the spare was added across both runs.
        assertEquals(tables + 1, tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(LOG_TYPE.URL).size());

        push(5, 6);
        await(() -> count(spare) == 1);
        // The sixth log lands in the spare, and the first table keeps its five.
        assertEquals(5, count(first));
    }
}
