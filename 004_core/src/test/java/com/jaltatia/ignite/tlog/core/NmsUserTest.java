/*
 * Checks that flow logs get user and real_name from the server TumsStub runs on port 18081, looked
 * up by source IP. Each test pushes a flow log to its own destination port and reads that row
 * back. The tests also cover pushed updates and deletes through UserAdapter, an NmsSync session
 * whose cookie no longer works, and a lookup URL that fails. Before each test UserAdapter is
 * switched on and its caches are rebuilt; after each test it is switched off again, because other
 * test classes share the Spring context.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.stubs.TumsStub;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.domain.dto.OnIpUserDeletedDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.OnIpUserUpdatedDTO;
import com.jaltatia.ignite.tlog.core.nms.NmsSync;
import com.jaltatia.ignite.tlog.core.nms.UserAdapter;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Logs get user and realName from the NMS stand-in on port 18081 by source IP. tlog.nmsSync.enabled stays
 * off for the other test classes: each test here turns it on, with fresh caches, as the service starts.
 */
@SpringBootTest
class NmsUserTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private TableDetailsImpl tableDetails;

    @Autowired
    private UserAdapter userAdapter;

    @Autowired
    private NmsSync nmsSync;

    @BeforeAll
    static void startNms() throws Exception {
        TumsStub.start(0, 18081, null);
    }

    @AfterAll
    static void stopNms() {
        TumsStub.stop();
    }

    @BeforeEach
    void enable() {
        // Rebuilding the caches keeps names an earlier test cached from answering this test's
        // lookups.
        ReflectionTestUtils.setField(userAdapter, "enabled", true);
        ReflectionTestUtils.invokeMethod(userAdapter, "initCache");
    }

    @AfterEach
    void disable() {
        ReflectionTestUtils.setField(userAdapter, "enabled", false);
    }

    @Test
    void logsGetTheNmsUserOfTheirIpAndItsLaterUpdatesAndDeletes() throws Exception {
        assertEquals(Arrays.asList("alice", "Alice Lin"), pushAndRead("10.0.0.1", 1));

        OnIpUserUpdatedDTO updated = new OnIpUserUpdatedDTO();
        updated.setIpUserMap(Map.of("10.0.0.1", Map.of("username", "carol", "realName", "Carol Wu")));
        userAdapter.onIpUserUpdated(updated);
        assertEquals(Arrays.asList("carol", "Carol Wu"), pushAndRead("10.0.0.1", 2));

        OnIpUserDeletedDTO deleted = new OnIpUserDeletedDTO();
        deleted.setIpList(List.of("10.0.0.1"));
        // After the delete the next log must show alice again, the name the first lookup returned.
        userAdapter.onIpUserDeleted(deleted);
        assertEquals(Arrays.asList("alice", "Alice Lin"), pushAndRead("10.0.0.1", 3));
    }

    @Test
    void anExpiredNmsSessionLogsInAgain() throws Exception {
        // The cookie is replaced with one that is no longer valid, and lastLoginTime is set to now
        // so the session looks fresh. bob must still be found, which needs a new login.
        ReflectionTestUtils.setField(nmsSync, "cookies", List.of("stok=expired"));
        ReflectionTestUtils.setField(nmsSync, "lastLoginTime", (long) TimeUtils.currentTimeSecond());
        assertEquals(Arrays.asList("bob", "Bob Chen"), pushAndRead("10.0.0.2", 4));
    }

    @Test
    void whileTheNmsFailsLogsAreStoredWithoutUserAndLookupsPauseAfterThreeFailures() throws Exception {
        Object url = ReflectionTestUtils.getField(nmsSync, "syncUserUrl");
        // Appending "/gone" makes every lookup fail.
        ReflectionTestUtils.setField(nmsSync, "syncUserUrl", url + "/gone");
        try {
            // Ports 5, 6 and 7 make three failing lookups, each stored with no user.
            for (int port = 5; port <= 7; port++) {
                assertEquals(Arrays.asList(null, null), pushAndRead("10.0.0.2", port));
            }
            ReflectionTestUtils.setField(nmsSync, "syncUserUrl", url);
            // The URL works again, but the fourth log must still be stored with no user because
            // lookups pause after three failures.
            assertEquals(Arrays.asList(null, null), pushAndRead("10.0.0.2", 8));
        } finally {
            // Restores the URL and clears the failure count even if an assertion failed, so later
            // tests aren't left paused.
            ReflectionTestUtils.setField(nmsSync, "syncUserUrl", url);
            ((AtomicInteger) ReflectionTestUtils.getField(userAdapter, "failedCount")).set(0);
        }
    }

    /** Pushes a flow log from srcIp to port dstPort and reads back user and real_name of its row. */
    private List<String> pushAndRead(String srcIp, int dstPort) throws Exception {
        Map<String, String> extend = new HashMap<>(Map.of("srcip", srcIp, "dstip", "10.87.3.1",
                "srcport", "5000", "dstport", String.valueOf(dstPort), "upflow", "100B", "downflow", "2KB"));
        TLogCache.push(TLog.Builder.create().TYPE(TLog.LOG_TYPE.FLOW).deviceIp("10.87.0.1").level(5)
                .datetime(System.currentTimeMillis() / 1000).extend(extend).build());
        String sql = "SELECT user, real_name FROM " + tableDetails.getCurTableName(TLog.LOG_TYPE.FLOW)
                + " WHERE device_ip = ? AND dst_port = ?";
        // Storage is asynchronous; the row is polled up to 100 times at 100 ms.
        for (int i = 0; i < 100; i++) {
            List<List<String>> rows = jdbc.query(sql, (rs, n) -> Arrays.asList(rs.getString(1), rs.getString(2)), "10.87.0.1", dstPort);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(100);
        }
        return fail("flow log to port " + dstPort + " not stored");
    }
}
