/*
 * Every minute this counts the logs that TLogCache hands over, per device IP, into one row of
 * counts by log type and one row by level. It saves both sets of rows, creates or stamps a Device
 * for each IP, and then hands the same minute to the flow service. statsTask supplies the minute,
 * and saveStats can also be called with any ts.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.dao.DeviceRepository;
import com.jaltatia.ignite.tlog.core.dao.LogLevelStatsRepository;
import com.jaltatia.ignite.tlog.core.dao.LogTypeStatsRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.Device;
import com.jaltatia.ignite.tlog.core.domain.bean.LogLevelStats;
import com.jaltatia.ignite.tlog.core.domain.bean.LogTypeStats;
import com.jaltatia.ignite.tlog.core.service.IFlowCollectService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 统计任务类，每分钟统计一次接收的日志和流量
 */
@Component
public class StatsTask {

    private static final Logger log = LoggerFactory.getLogger(StatsTask.class);

    /**
     * Spring fills these four fields by field injection, and saveStats uses them in order: type
     * rows, level rows, devices, then flow.
     */
    @Autowired
    private LogTypeStatsRepository logTypeStatsRepository;
    @Autowired
    private LogLevelStatsRepository logLevelStatsRepository;
    @Autowired
    private DeviceRepository deviceRepository;
    @Autowired
    private IFlowCollectService flowCollectService;

    /**
     * 每分钟执行一次，时间戳取当前整分钟的秒数
     */
    @Scheduled(cron = "0 * * * * ?")
    public void statsTask() {
        // Integer division drops the seconds: 1,700,000,123,456 ms / 60000 = 28,333,335 minutes,
        // and times 60 that is 1,700,000,100, the epoch second at which this minute began.
        saveStats((int) (System.currentTimeMillis() / 60000 * 60));
    }

    /**
     * Counts the logs accepted since the last run into one LogTypeStats and one LogLevelStats row
     * per device, stamps each device with ts, then totals the flow of the minute ending at ts.
     */
    public void saveStats(int ts) {
        // Both maps are keyed by device IP, so every log from one device adds to the same two
        // rows.
        Map<String, LogTypeStats> typeStatsMap = new HashMap<>();
        Map<String, LogLevelStats> levelStatsMap = new HashMap<>();
        for (TLog tLog : TLogCache.drainForStats()) {
            // The first log of an IP creates its row stamped with ts, whatever its type.
            LogTypeStats typeStats = typeStatsMap.computeIfAbsent(tLog.getDeviceIp(), ip -> new LogTypeStats(ts, ip));
            switch (tLog.getLogType()) {
                case ROUTER_AUDIT: typeStats.increaseRouterAuditLogCount(); break;
                case FIREWALL_AUDIT: typeStats.increaseFirewallAuditLogCount(); break;
                case FLOW: typeStats.increaseFlowLogCount(); break;
                case OPERATE: typeStats.increaseOperateLogCount(); break;
                case POLICY: typeStats.increasePolicyLogCount(); break;
                case SYSTEM: typeStats.increaseSystemLogCount(); break;
                case THREAT: typeStats.increaseThreatLogCount(); break;
                case CONTENT: typeStats.increaseContentLogCount(); break;
                case URL: typeStats.increaseUrlLogCount(); break;
                case EMAIL: typeStats.increaseEmailLogCount(); break;
                // Other types add to no counter, but their device still gets a zero row and a
                // fresh update time.
                default:
            }
            // This row is made for each IP just like the type row, so the two maps always hold the
            // same keys.
            LogLevelStats levelStats = levelStatsMap.computeIfAbsent(tLog.getDeviceIp(), ip -> new LogLevelStats(ts, ip));
            switch (tLog.getLevel()) {
                case 0: levelStats.increaseLevelZero(); break;
                case 1: levelStats.increaseLevelOne(); break;
                case 2: levelStats.increaseLevelTwo(); break;
                case 3: levelStats.increaseLevelThree(); break;
                case 4: levelStats.increaseLevelFour(); break;
                case 5: levelStats.increaseLevelFive(); break;
                case 6: levelStats.increaseLevelSix(); break;
                case 7: levelStats.increaseLevelSeven(); break;
                // Levels outside 0 to 7 are counted nowhere.
                default:
            }
        }
        // With no logs both maps are empty and no device is touched, yet the flow step below still
        // runs.
        logTypeStatsRepository.saveAll(typeStatsMap.values());
        logLevelStatsRepository.saveAll(levelStatsMap.values());
        for (String deviceIp : typeStatsMap.keySet()) {
            Device device = deviceRepository.findFirstByDeviceIp(deviceIp);
            // An IP with no Device yet gets a new one without id, so save inserts it rather than
            // updates it.
            if (device == null) {
                device = new Device();
                device.setDeviceIp(deviceIp);
            }
            device.setUpdateTime(ts);
            deviceRepository.save(device);
        }
        log.debug("stats of {} devices saved at {}", typeStatsMap.size(), ts);
        // This runs last, with the same ts, whether or not any log arrived.
        flowCollectService.saveDstIpFlow(ts);
    }
}
