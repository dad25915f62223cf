/*
 * Pushes flow logs carrying router MAC, project and station MAC through TLogCache, polls the
 * current flow table until the row appears, and compares ap_mac, sta_mac, sta_type and project_id
 * with what the server TumsStub runs on port 18081 answers. The server starts once before all
 * tests and stops after them. Each push uses its own device IP, so the poll finds only that push's
 * row.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.stubs.TumsStub;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/** Flow logs pushed with router MAC, project and station MAC are extended from the NMS stand-in on port 18081. */
@SpringBootTest
class FlowExtendTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private TableDetailsImpl tableDetails;

    @BeforeAll
    static void startNms() throws Exception {
        TumsStub.start(0, 18081, null);
    }

    @AfterAll
    static void stopNms() {
        TumsStub.stop();
    }

    @Test
    void unknownTerminalGetsTheDefaultsAndKeepsItsProject() throws Exception {
        // For station MAC ...99 the row keeps that MAC in colon form, gets an all-zero ap_mac and
        // sta_type MOBILE, and keeps project 1001.
        assertEquals(List.of("00:00:00:00:00:00", "3C:22:FB:00:00:99", "MOBILE", "1001"),
                pushAndRead("10.86.1.2", "10.86.2.2", "3C:22:FB:00:00:99"));
    }

    @Test
    void theNmsAnswerIsKeptPerStationIpRouterAndProject() throws Exception {
        List<String> known = pushAndRead("10.86.1.3", "10.86.2.3", "3C:22:FB:00:00:02");
        assertEquals(List.of("00-0A-EB-00-00-12", "3C-22-FB-00-00-02", "MOBILE", "1001"), known);
        assertEquals(known, pushAndRead("10.86.1.4", "10.86.2.3", "3C:22:FB:00:00:98"));
    }

    /** Pushes a flow log of device deviceIp, from srcIp and staMac behind router 00:0A:EB:00:00:01 in project 1001 and reads back ap_mac, sta_mac, sta_type, project_id. */
    private List<String> pushAndRead(String deviceIp, String srcIp, String staMac) throws Exception {
        // Copied into a HashMap because Map.of is immutable and would throw on any later change to
        // the extend keys.
        Map<String, String> extend = new HashMap<>(Map.of("srcip", srcIp, "dstip", "10.86.3.1",
                "srcport", "5000", "dstport", "80", "upflow", "100B", "downflow", "2KB",
                "routermac", "00:0A:EB:00:00:01", "projectid", "1001", "stamac", staMac));
        TLogCache.push(TLog.Builder.create().TYPE(TLog.LOG_TYPE.FLOW).deviceIp(deviceIp).level(5)
                .datetime(System.currentTimeMillis() / 1000).extend(extend).build());
        String sql = "SELECT ap_mac, sta_mac, sta_type, project_id FROM "
                + tableDetails.getCurTableName(TLog.LOG_TYPE.FLOW) + " WHERE device_ip = ?";
        // Storage runs off the pushing thread, so the row is polled up to 100 times at 100 ms,
        // about 10 s.
        for (int i = 0; i < 100; i++) {
            List<List<String>> rows = jdbc.query(sql, (rs, n) -> List.of(rs.getString(1), rs.getString(2),
                    rs.getString(3), rs.getString(4)), deviceIp);
            if (!rows.isEmpty()) {
                return rows.get(0);
            }
            Thread.sleep(100);
        }
        // fail always throws; the return is there only so the method compiles.
        return fail("flow log of " + deviceIp + " not stored");
    }
}
