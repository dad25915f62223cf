/*
 * Pushes one log of every LOG_TYPE from IP at time T before any test runs, then waits until each
 * type's current table holds a row. The tests then check the stored columns against CASES, check
 * that each of the ten BaseAutoLogService beans finds its log by time window and device, and check
 * that a 250-log OPERATE burst from another IP is stored whole. PER_CLASS lifecycle lets the
 * @BeforeAll method be non-static and use the injected beans. sample and pairs are static so
 * RolloverTest can reuse them.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog.LOG_TYPE;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.BaseAutoLogService;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LogIngestTest {

    private static final String IP = "10.5.1.1";
    /**
     * Fixed epoch seconds, so a filter with the same start and end hits exactly these logs.
     */
    private static final long T = 1_500_000_000L;

    /** Per type: the extend keys its adapter reads, then the columns and values that must be stored. */
    private static final Map<LOG_TYPE, String[]> CASES = new EnumMap<>(LOG_TYPE.class);

    static {
        // The trailing comma lets each type's own keys be appended directly.
        String ports = "srcip=10.5.9.1,srcport=1001,dstport=80,";
        // Sizes are converted to bytes: 2KB is stored as 2048 and 300B as 300. With no router MAC
        // or project given, project_id is 0 and ap_mac is empty.
        CASES.put(LOG_TYPE.FLOW, new String[]{ports + "upflow=2KB,downflow=300B,user=alice",
                "src_port=1001,upflow=2048,downflow=300,user=alice,project_id=0,ap_mac="});
        CASES.put(LOG_TYPE.POLICY, new String[]{ports + "securitypolicy=allow-web,action=permit",
                "src_ip=10.5.9.1,dst_port=80,security_policy=allow-web,action=permit"});
        CASES.put(LOG_TYPE.FIREWALL_AUDIT, new String[]{ports + "auditpolicy=ap1,app=http,filesize=2MB",
                "audit_policy=ap1,application=http,file_size=2MB"});
        CASES.put(LOG_TYPE.ROUTER_AUDIT, new String[]{"userIp=10.5.9.1,userGroup=staff,appType=IM,appName=QQ,"
                + "websiteType=news,websiteUrl=a.cn,action=被阻止,AuditType=site",
                "user_ip=10.5.9.1,user_group=staff,app_name=QQ,website_group=news,action=0,detail=访问 a.cn"});
        CASES.put(LOG_TYPE.OPERATE, new String[]{"username=admin,manageip=10.5.9.2,detail=login",
                "username=admin,manage_ip=10.5.9.2,detail=login"});
        // No extend keys at all; detail comes from the builder's "sample detail".
        CASES.put(LOG_TYPE.SYSTEM, new String[]{"", "detail=sample detail"});
        CASES.put(LOG_TYPE.THREAT, new String[]{ports + "threatname=worm,0s=linux", "threat_name=worm,os=linux"});
        CASES.put(LOG_TYPE.CONTENT, new String[]{ports + "filename=a.doc,behavior=upload",
                "file_name=a.doc,behavior=upload"});
        CASES.put(LOG_TYPE.EMAIL, new String[]{ports + "mailproto=smtp,sender=a@b.cn", "mail_proto=smtp,sender=a@b.cn"});
        CASES.put(LOG_TYPE.URL, new String[]{ports + "urlgroup=news,url=a.cn/x", "url_group=news,url=a.cn/x"});
    }

    @Autowired
    private TableDetailsImpl tableDetails;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private List<BaseAutoLogService<?>> services;

    static Map<String, String> pairs(String text) {
        // Each pair is split at its first "=" only, so "ap_mac=" yields an empty value. A repeated
        // key keeps the later value. Empty text is handled apart because "".split(",") gives one
        // empty element, and its kv[1] would throw.
        return text.isEmpty() ? new HashMap<>() : Arrays.stream(text.split(",")).map(kv -> kv.split("=", 2))
                .collect(Collectors.toMap(kv -> kv[0], kv -> kv[1], (a, b) -> b, HashMap::new));
    }

    /** A log of the type with the extend keys its adapter reads, as a device sends it. */
    static TLog sample(LOG_TYPE type, String deviceIp, long time) {
        // module "m" and detail "sample detail" are the values the common expected columns check.
        return TLog.Builder.create().TYPE(type).deviceIp(deviceIp).datetime(time).level(3).module("m")
                .detail("sample detail").extend(pairs(CASES.get(type)[0])).build();
    }

    /**
     * filters come as key, value, key, value and are put straight into the AND filter map, so a
     * repeated key overwrites the earlier value. An odd count throws at filters[i + 1].
     */
    static Grid grid(long start, int limit, Object... filters) {
        Grid grid = new Grid((int) start, limit);
        for (int i = 0; i < filters.length; i += 2) {
            grid.getFilterAnd().put((String) filters[i], filters[i + 1]);
        }
        grid.addOrder("time", "desc");
        return grid;
    }

    private List<Map<String, Object>> rows(LOG_TYPE type, String deviceIp) {
        // The table name is looked up on each call because the current table can change after a
        // rollover.
        return jdbcTemplate.queryForList("select * from " + tableDetails.getCurTableName(type)
                + " where device_ip = ? order by time", deviceIp);
    }

    @BeforeAll
    void pushOneLogOfEachType() {
        // All logs are pushed before any wait, so their storage overlaps instead of taking one
        // wait per type.
        for (LOG_TYPE type : LOG_TYPE.values()) {
            TLogCache.push(sample(type, IP, T));
        }
        for (LOG_TYPE type : LOG_TYPE.values()) {
            PushedLogs.await(() -> !rows(type, IP).isEmpty());
        }
    }

    @Test
    void eachTypeLandsInItsCurrentTableWithTheAdaptersValues() {
        for (LOG_TYPE type : LOG_TYPE.values()) {
            List<Map<String, Object>> rows = rows(type, IP);
            // Exactly one row is expected because only this setup pushes from IP; the burst uses
            // 10.5.1.2.
            assertEquals(1, rows.size(), type.name());
            // time, level and module_name are expected for every type; for FLOW this gives
            // time=1500000000, level=3, module_name=m before the adapter's columns.
            Map<String, String> expected = pairs("time=" + T + ",level=3,module_name=m," + CASES.get(type)[1]);
            expected.forEach((column, value) ->
                    assertEquals(value, String.valueOf(rows.get(0).get(column)), type + " " + column));
        }
    }

    @Test
    void eachServiceFindsItsLogByTimeWindowAndDevice() {
        // One service per log type.
        assertEquals(10, services.size());
        for (BaseAutoLogService<?> service : services) {
            // startTime and endTime are both T, so the one-second window must include both ends to
            // find the log.
            Grid found = service.findAll(grid(0, 10, "startTime", (int) T, "endTime", (int) T, "deviceIp", IP));
            assertEquals(1, found.getTotal(), service.getType().name());
            assertEquals(1, found.getList().size(), service.getType().name());
            // The raw Grid gives no element type, so deviceIp is read by reflection.
            assertEquals(IP, ReflectionTestUtils.getField(found.getList().get(0), "deviceIp"));
        }
    }

    @Test
    void aBurstLargerThanOneBatchIsStoredWhole() {
        String ip = "10.5.1.2";
        for (int i = 0; i < 250; i++) {
            // Each log gets its own second, T + i.
            TLogCache.push(sample(LOG_TYPE.OPERATE, ip, T + i));
        }
        PushedLogs.await(() -> rows(LOG_TYPE.OPERATE, ip).size() >= 250);
        // Checked again with equality after waiting for at least 250, so duplicate rows would
        // fail.
        assertEquals(250, rows(LOG_TYPE.OPERATE, ip).size());
    }
}
