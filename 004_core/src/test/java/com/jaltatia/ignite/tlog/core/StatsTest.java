package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoPolicyLogService;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
class StatsTest {

    private static final long T = 1_000_003_600L;

    @Autowired
    private StatsTask statsTask;

    @Autowired
    private AutoPolicyLogService policyLogService;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void eachRunCountsTheAcceptedLogsPerDeviceOnceAndSumsTheMinutesFlow() throws Exception {
        // The log at T - 60 and the one at T - 1 fall in the run at T. The one at T falls in the
        // run at T + 60. The one at T - 61 is in neither run's window.
        flow("10.84.0.1", T - 60, "512B", "1KB");
        flow("10.84.0.1", T - 1, "100B", "2KB");
        flow("10.84.0.2", T - 30, "1MB", "0B");
        flow("10.84.0.1", T, "7B", "8B");
        flow("10.84.0.1", T - 61, "9B", "9B");
        // Level 0, counted apart from the level 6 and level 3 logs below.
        PushedLogs.push(TLog.LOG_TYPE.SYSTEM, "10.84.3.1", 0, T, "link down");
        PushedLogs.push(TLog.LOG_TYPE.SYSTEM, "10.84.3.1", 6, T, "link up");
        PushedLogs.push(TLog.LOG_TYPE.OPERATE, "10.84.3.1", 3, T, "admin login");
        PushedLogs.await(() -> PushedLogs.count(TLog.LOG_TYPE.FLOW, "device_ip = ?", "10.84.1.1") == 5
                && PushedLogs.count(TLog.LOG_TYPE.SYSTEM, "device_ip = ?", "10.84.3.1") == 2
                && PushedLogs.count(TLog.LOG_TYPE.OPERATE, "device_ip = ?", "10.84.3.1") == 1);

        statsTask.saveStats((int) T);
        assertEquals(Arrays.asList("10.84.0.1 srcIp 1000003600 612 3072", "10.84.0.2 srcIp 1000003600 1048576 0",
                "10.84.1.1 deviceIp 1000003600 1049188 3072"), rows("stats_dst_ip_flow", "ip, type, time"));
        // the next minute adds into the rolled-up rows and counts no log a second time
        statsTask.saveStats((int) T + 60);
        // Adding the log at T gives 612 + 7 = 619 and 3072 + 8 = 3080, and the device up becomes
        // 1049195. Each rolled-up table must hold exactly one row per IP.
        List<String> rolled = Arrays.asList("10.84.0.1 srcIp 619 3080", "10.84.0.2 srcIp 1048576 0", "10.84.1.1 deviceIp 1049195 3080");
        assertEquals(rolled, rows("stats_hours_flow", "ip, type"));
        assertEquals(rolled, rows("stats_half_hour_flow", "ip, type"));
        assertEquals(rolled, rows("stats_quarter_day_flow", "ip, type"));

        // summed over ts: a scheduled run may have taken some of the logs first
        assertEquals(Arrays.asList("10.84.1.1 5 0 0", "10.84.3.1 0 2 1"), perDevice("stats_log_type",
                "sum(flow_log_count), sum(system_log_count), sum(operate_log_count)"));
        assertEquals(Arrays.asList("10.84.1.1 0 0 5 5", "10.84.3.1 1 1 1 3"), perDevice("stats_log_level",
                "sum(level_0), sum(level_3), sum(level_6), sum(total)"));
        assertEquals(Arrays.asList("10.84.1.1 1", "10.84.3.1 1"), perDevice("stats_device", "count(*)"));
    }

    @Test
    void policiesHitInTheTimeRange() throws Exception {
        policy(T - 10, "allow-web");
        policy(T, "deny-p2p");
        policy(T + 10, "allow-web");
        policy(T + 11, "allow-late");
        PushedLogs.await(() -> PushedLogs.count(TLog.LOG_TYPE.POLICY, "device_ip = ?", "10.84.2.1") == 4);
        // The range includes both ends: T - 10 and T + 10 are found, T + 11 is not.
        List<String> hit = policyLogService.findPolicies(T - 10, T + 10);
        // Natural order, so the result must be a mutable list.
        hit.sort(null);
        assertEquals(Arrays.asList("allow-web", "allow-web", "deny-p2p"), hit);
    }

    private List<String> rows(String table, String key) {
        // like '10.84.%' limits rows to this test's IPs; ordering by ip and time gives a stable
        // list.
        return jdbc.queryForList("select concat_ws(' ', " + key + ", total_upflow, total_downflow) from " + table
                + " where ip like ? order by ip, time", String.class, "10.84.%");
    }

    private List<String> perDevice(String table, String counts) {
        return jdbc.queryForList("select concat_ws(' ', device_ip, " + counts + ") from " + table
                + " where device_ip in (?, ?) group by device_ip order by device_ip", String.class, "10.84.1.1", "10.84.3.1");
    }

    private static void flow(String srcIp, long time, String up, String down) {
        PushedLogs.push(TLog.LOG_TYPE.FLOW, "10.84.1.1", 6, time, null, "srcip", srcIp, "dstip", "10.84.9.9",
                "srcport", "40000", "dstport", "443", "upflow", up, "downflow", down);
    }

    private static void policy(long time, String policy) {
        PushedLogs.push(TLog.LOG_TYPE.POLICY, "10.84.2.1", 6, time, null, "srcip", "10.84.0.1", "dstip", "10.84.9.9",
                "srcport", "40000", "dstport", "443", "securitypolicy", policy);
    }
}
