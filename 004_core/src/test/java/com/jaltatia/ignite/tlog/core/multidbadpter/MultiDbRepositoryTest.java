/*
 * Runs the rotating-table log store against a live database. Each test truncates the stores of its
 * log types and calls handleExchange so each store settles on a current table. It then turns TLogs
 * into table beans through the type's adapter, saves them, and reads them back through grid
 * windows, paging, totals and counts. Rows reach the current table through a store's saveAll, or a
 * later numbered table through that table's own repository, which is how older logs are planted.
 * The tests truncate before handleExchange, and the flow test then expects the first table to be
 * current.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter;

import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.FirewallAuditAdapter;
import com.jaltatia.ignite.tlog.core.adapter.FlowAdapter;
import com.jaltatia.ignite.tlog.core.adapter.OperateAdapter;
import com.jaltatia.ignite.tlog.core.adapter.PolicyLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.RouterAuditAdapter;
import com.jaltatia.ignite.tlog.core.adapter.SystemLogAdapter;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.FirewallBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.FlowBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.FlowLogRepository1;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.FlowLogRepository2;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.FlowLogRepository3;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog1;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog3;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.OperateBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.PolicyBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.PolicyLogRepository1;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.PolicyLogRepository2;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.RouterBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.SystemBasicRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The three-table JPA log store. Its logs lie far before any time that the service itself logs,
 * and each test empties the three tables of its log types first and last (the base tables are
 * also the autotables store's first tables).
 */
@SpringBootTest
class MultiDbRepositoryTest {

    /**
     * Base time for every log. Small offsets such as T - 20 or T + 30 keep each window exact: T -
     * 25 to T + 25 holds four flow logs and leaves out those at T + 30 and T - 1000.
     */
    private static final int T = 1_000_000;

    @Autowired
    private MultiDbTask multiDbTask;
    @Autowired
    private FlowBasicRepository flowStore;
    @Autowired
    private FlowLogRepository1 flow1;
    @Autowired
    private FlowLogRepository2 flow2;
    @Autowired
    private FlowLogRepository3 flow3;
    @Autowired
    private PolicyBasicRepository policyStore;
    @Autowired
    private PolicyLogRepository1 policy1;
    @Autowired
    private PolicyLogRepository2 policy2;
    @Autowired
    private FirewallBasicRepository firewallStore;
    @Autowired
    private OperateBasicRepository operateStore;
    @Autowired
    private RouterBasicRepository routerStore;
    @Autowired
    private SystemBasicRepository systemStore;

    /**
     * Builds a TLog whose extend map comes from flat key/value pairs, so ("srcport", "1") yields
     * {srcport=1}, and an odd count throws on extend[i + 1]. Module, level and detail are fixed.
     * The system log reads "mdb detail" back, while the firewall log carries its own "detail" key
     * and reads "sent" back.
     */
    private static TLog log(TLog.LOG_TYPE type, int time, String deviceIp, String... extend) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < extend.length; i += 2) {
            map.put(extend[i], extend[i + 1]);
        }
        return TLog.Builder.create().TYPE(type).datetime(time).deviceIp(deviceIp).module("mdb").level(5)
                .detail("mdb detail").extend(map).build();
    }

    /**
     * A flow log with fixed zones, ports and interfaces. Only the time, source ip, device ip and
     * the up and down volumes vary, and the volumes carry units such as "2KB" or "100B".
     */
    private static TLog flow(int time, String srcIp, String deviceIp, String up, String down) {
        return log(TLog.LOG_TYPE.FLOW, time, deviceIp, "srczone", "trust", "dstzone", "untrust", "srcip", srcIp,
                "dstip", "10.9.9.9", "srcport", "4000", "dstport", "53", "protocol", "UDP", "application", "dns",
                "iif", "eth0", "oif", "eth1", "upflow", up, "downflow", down);
    }

    /**
     * A policy log from one fixed device; only the time and the securitypolicy value vary, and
     * that value is what countPolicy and findPolicies report.
     */
    private static TLog policy(int time, String securityPolicy) {
        return log(TLog.LOG_TYPE.POLICY, time, "10.66.1.1", "srczone", "trust", "dstzone", "untrust", "srcip",
                "10.1.1.1", "dstip", "10.9.9.9", "srcport", "4000", "dstport", "80", "protocol", "TCP",
                "application", "http", "action", "permit", "securitypolicy", securityPolicy);
    }

    /**
     * Times in list order, so each assertion checks both which rows came back and their order.
     */
    private static List<Integer> times(List<? extends FlowLog> list) {
        return list.stream().map(FlowLog::getTime).collect(Collectors.toList());
    }

    /**
     * Maps each row's srcIp to "upflow/downflow". The device totals also come back under srcIp,
     * there holding the device ip. A key seen twice would make toMap throw.
     */
    private static Map<Object, String> sums(List<Map> rows) {
        return rows.stream().collect(Collectors.toMap(r -> r.get("srcIp"), r -> r.get("upflow") + "/" + r.get("downflow")));
    }

    /**
     * Puts the time range and any extra filterAnd pairs straight into filterAnd as raw values,
     * then sorts by time descending. Both ends are included: window(0, 10, T, T) finds the log at
     * T.
     */
    private static <T> Grid<T> window(int start, int limit, int startTime, int endTime, Object... filter) {
        Grid<T> grid = new Grid<>(start, limit);
        grid.getFilterAnd().put("startTime", startTime);
        grid.getFilterAnd().put("endTime", endTime);
        for (int i = 0; i < filter.length; i += 2) {
            grid.getFilterAnd().put((String) filter[i], filter[i + 1]);
        }
        grid.addOrder("time", "desc");
        return grid;
    }

    @Test
    void flowLogsGoToTheCurrentTableAndAreReadAcrossTables() throws Exception {
        // Empties all three flow tables so the counts below start from zero.
        flowStore.truncateTable();
        multiDbTask.handleExchange();
        // After the exchange the store writes into the first table, so each adapter call below
        // fills a FlowLog1.
        assertInstanceOf(FlowLog1.class, flowStore.getCurrentBean());

        FlowAdapter<FlowLog> adapter = new FlowAdapter<>();
        flowStore.saveAll(List.of(
                adapter.get(flow(T + 10, "10.1.0.1", "10.66.0.1", "2KB", "100B"), flowStore.getCurrentBean()),
                adapter.get(flow(T + 20, "10.1.0.1", "10.66.0.2", "1KB", "50B"), flowStore.getCurrentBean()),
                adapter.get(flow(T + 30, "10.1.0.2", "10.66.0.1", "3KB", "10B"), flowStore.getCurrentBean())));
        // older logs that an earlier table holds
        flow2.saveAll(List.of(new FlowAdapter<FlowLog2>().get(flow(T - 20, "10.1.0.3", "10.66.0.1", "1KB", "1B"), new FlowLog2()),
                new FlowAdapter<FlowLog2>().get(flow(T - 10, "10.1.0.3", "10.66.0.1", "1KB", "1B"), new FlowLog2())));
        // The second table now holds T - 20 and T - 10, and the third holds the oldest log at T -
        // 1000.
        flow3.save(new FlowAdapter<FlowLog3>().get(flow(T - 1000, "10.1.0.3", "10.66.0.1", "1KB", "1B"), new FlowLog3()));
        assertEquals(3, flow1.count());
        // The store counts across all three tables: 3 + 2 + 1 = 6.
        assertEquals(6, flowStore.count());

        // the window overlaps the first and second tables: the newer one pages first
        Grid<FlowLog> page = flowStore.findAll(window(0, 3, T - 25, T + 25));
        // T + 10 and T + 20 from the first table and T - 10 and T - 20 from the second fall in T -
        // 25..T + 25, while T + 30 and T - 1000 don't. The total covers every match, not just the
        // page.
        assertEquals(4, page.getTotal());
        assertEquals(List.of(T + 20, T + 10, T - 10), times(page.getList()));
        // Offset 3 skips the three rows of the first page, leaving only T - 20.
        page = flowStore.findAll(window(3, 3, T - 25, T + 25));
        assertEquals(4, page.getTotal());
        assertEquals(List.of(T - 20), times(page.getList()));
        // a window over all three tables: the second page runs from the second table into the third
        page = flowStore.findAll(window(3, 3, T - 1000, T + 25));
        // Five rows match now. Skipping T + 20, T + 10 and T - 10 leaves T - 20 from the second
        // table and T - 1000 from the third.
        assertEquals(5, page.getTotal());
        assertEquals(List.of(T - 20, T - 1000), times(page.getList()));

        // paging by id, newest table first, without a filter
        Grid<FlowLog> handled = flowStore.findAllPageHandle(new Grid<>(0, 2));
        // All six rows count, and the first page of two comes from the newest table: T + 30, then
        // T + 20.
        assertEquals(6, handled.getTotal());
        assertEquals(List.of(T + 30, T + 20), times(handled.getList()));
        // Offset 2 takes T + 10, the first table's remaining row, then T - 10 from the second
        // table.
        assertEquals(List.of(T + 10, T - 10), times(flowStore.findAllPageHandle(new Grid<>(2, 2)).getList()));

        // flow totals over [T, T+30): the log at T+30 is left out
        assertEquals(Map.of("10.1.0.1", "3072/150"), sums(flow1.getTotalFlowByTime(T, T + 30)));
        assertEquals(Map.of("10.66.0.1", "5120/110", "10.66.0.2", "1024/50"), sums(flow1.getTotalDeviceFlowByTime(T, T + 31)));

        // no table holds DB_MAX_NUM rows: there is nothing to back up or clear
        assertNull(flowStore.getBackUpDbName());
        // With no backup name, backUpTruncate leaves every row in place, so the count stays 6.
        flowStore.backUpTruncate();
        assertEquals(6, flowStore.count());

        // Clears all three tables, and a count of 0 confirms it.
        flowStore.truncateTable();
        assertEquals(0, flowStore.count());
    }

    @Test
    void policyCountsAndListsComeFromTheTablesInTheWindow() throws Exception {
        policyStore.truncateTable();
        // Lets the policy store pick its current table before the adapter fills getCurrentBean
        // below.
        multiDbTask.handleExchange();
        PolicyLogAdapter<PolicyLog> adapter = new PolicyLogAdapter<>();
        policyStore.saveAll(List.of(adapter.get(policy(T + 10, "allow-web"), policyStore.getCurrentBean()),
                adapter.get(policy(T + 20, "allow-web"), policyStore.getCurrentBean()),
                adapter.get(policy(T + 30, "deny-all"), policyStore.getCurrentBean())));
        // A deny-all log in the second table, older than T.
        policy2.save(new PolicyLogAdapter<PolicyLog2>().get(policy(T - 10, "deny-all"), new PolicyLog2()));

        // Counted through the first table's repository over T..T + 30. The deny-all log at T + 30
        // is counted, so this upper bound is included, unlike the flow totals. Counts come back as
        // Long.
        Map<Object, Object> hits = policy1.countPolicy(T, T + 30).stream()
                .collect(Collectors.toMap(r -> r.get("policyName"), r -> r.get("hitCount")));
        assertEquals(Map.of("allow-web", 2L, "deny-all", 1L), hits);
        // T - 10..T + 20 reaches into the second table for deny-all and leaves out T + 30. The
        // list is sorted because the order across tables isn't asserted.
        assertEquals(List.of("allow-web", "allow-web", "deny-all"),
                policyStore.findPolicies(T - 10, T + 20).stream().sorted().collect(Collectors.toList()));

        policyStore.truncateTable();
        assertEquals(0, policyStore.count());
    }

    @Test
    void eachLogTypeKeepsItsAdapterFieldsAndGridFilters() throws Exception {
        firewallStore.truncateTable();
        operateStore.truncateTable();
        routerStore.truncateTable();
        systemStore.truncateTable();
        // As in the other tests, the four stores are emptied before the exchange.
        multiDbTask.handleExchange();

        // Extend keys are lower case, such as auditpolicy, while the grid filter below names the
        // bean field auditPolicy.
        firewallStore.saveAll(List.of(new FirewallAuditAdapter<>().get(log(TLog.LOG_TYPE.FIREWALL_AUDIT, T, "10.66.2.1",
                "srcport", "1", "dstport", "2", "auditpolicy", "audit-mail", "audittype", "mail", "detail", "sent"),
                firewallStore.getCurrentBean())));
        operateStore.saveAll(List.of(new OperateAdapter<>().get(log(TLog.LOG_TYPE.OPERATE, T, "10.66.2.2",
                "username", "mdb-admin", "manageip", "10.66.9.9", "detail", "login"), operateStore.getCurrentBean())));
        // The assertions below show the adapter turning this action text into 0 and building the
        // detail from appName.
        routerStore.saveAll(List.of(new RouterAuditAdapter<>().get(log(TLog.LOG_TYPE.ROUTER_AUDIT, T, "10.66.2.3",
                "userIp", "10.1.2.3", "appType", "mdb-im", "appName", "mdb-chat", "action", "被阻止", "AuditType", "app"),
                routerStore.getCurrentBean())));
        systemStore.saveAll(List.of(new SystemLogAdapter<>().get(log(TLog.LOG_TYPE.SYSTEM, T, "10.66.2.4"),
                systemStore.getCurrentBean())));

        // Each lookup uses a T..T window plus one field filter, then reads back a field the
        // adapter set from extend.
        assertEquals("sent", firewallStore.findAll(window(0, 10, T, T, "auditPolicy", "audit-mail")).getList().get(0).getDetail());
        assertEquals("10.66.9.9", operateStore.findAll(window(0, 10, T, T, "username", "mdb-admin")).getList().get(0).getManageIp());
        RouterAuditLog router = routerStore.findAll(window(0, 10, T, T, "appName", "mdb-chat")).getList().get(0);
        assertEquals("使用 mdb-chat", router.getDetail());
        assertEquals(0, router.getAction());
        assertEquals("mdb detail", systemStore.findAll(window(0, 10, T, T, "deviceIp", "10.66.2.4")).getList().get(0).getDetail());

        firewallStore.truncateTable();
        operateStore.truncateTable();
        routerStore.truncateTable();
        systemStore.truncateTable();
        // Summed counts of the four stores; 0 means every truncate emptied its tables.
        assertEquals(0, firewallStore.count() + operateStore.count() + routerStore.count() + systemStore.count());
    }
}
