/*
 * Takes per-IP flow totals for the 60-second window ending at a given epoch second. It does this
 * for station IPs and for device IPs. Each window row is saved, then folded into hourly, half-hour
 * and quarter-day stats tables. For each table, the rows returned by getMaxTimeStatsList for the
 * window's IPs are loaded once into a map by IP. Each IP then either adds into its mapped row or
 * creates a new row stamped with the next bucket time.
 */
package com.jaltatia.ignite.tlog.core.service.imple;

import ch.qos.logback.core.util.TimeUtil;

import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoFlowLogService;
import com.jaltatia.ignite.tlog.core.dao.DstIpFlowRepository;
import com.jaltatia.ignite.tlog.core.dao.HalfHourFlowStatsRepository;
import com.jaltatia.ignite.tlog.core.dao.HoursTotalFlowStatsRepository;
import com.jaltatia.ignite.tlog.core.dao.QuarterDayFlowStatsRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.DstIpTotalFlow;
import com.jaltatia.ignite.tlog.core.domain.bean.HalfHourTotalFlowStats;
import com.jaltatia.ignite.tlog.core.domain.bean.HoursTotalFlowStats;
import com.jaltatia.ignite.tlog.core.domain.bean.QuarterDayTotalFlowStats;
import com.jaltatia.ignite.tlog.core.service.IFlowCollectService;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("flowCollectService")
public class  FlowCollectServiceImple implements IFlowCollectService {

    private static final Logger log = LoggerFactory.getLogger(FlowCollectServiceImple.class);

    @Autowired
    DstIpFlowRepository dstIpFlowRepository;
    @Autowired
    private AutoFlowLogService autoFlowLogService;
    @Autowired
    private HoursTotalFlowStatsRepository hoursTotalFlowStatsRepository;
    @Autowired
    private HalfHourFlowStatsRepository halfHourFlowStatsRepository;
    @Autowired
    private QuarterDayFlowStatsRepository quarterDayFlowStatsRepository;

    @Override
    public void saveDstIpFlow(int time) {
        // Runs two passes, srcIp first and then deviceIp. The type string is stored on every row
        // and selects which stats rows are loaded.
        saveCurDstIpFlow(time,"srcIp");//save stationIP flow
        saveCurDstIpFlow(time,"deviceIp");//save deviceIP flow
    }

    private void saveCurDstIpFlow(int time,String type) {
        List<DstIpTotalFlow> flowlog;
        if("srcIp".equals(type)){
            long startTime = System.currentTimeMillis();
            // The query window runs from time−60 to time, e.g. time=1000 queries 940..1000.
            flowlog = autoFlowLogService.getTotalFlowByTime(time - 60, time);
            log.debug("excute collect sql time ={},size= {}", System.currentTimeMillis() - startTime, flowlog.size());
        }else{
            log.debug("collect flow DeviceIP");
            flowlog = autoFlowLogService.getTotalDeviceFlowByTime(time - 60, time);
        }
        long st = System.currentTimeMillis();
        // An empty window saves nothing and only logs the elapsed time.
        if(!CollectionUtils.isEmpty(flowlog)){
            // Only the IPs seen in this window are used to load the matching stats rows.
            List<String> ips = flowlog.stream().map(DstIpTotalFlow::getIp).collect(Collectors.toList());
            List<HoursTotalFlowStats> hoursTotalFlowStats = hoursTotalFlowStatsRepository.getMaxTimeStatsList(type,ips);
            // Null rows are dropped. If an IP repeats, the merge function keeps the later element.
            Map<String,HoursTotalFlowStats> timeMap = hoursTotalFlowStats.stream().filter(Objects::nonNull).collect(Collectors.toMap(HoursTotalFlowStats::getIp,v -> v,(k,v) -> v ));
            List<HalfHourTotalFlowStats> halfHourTotalFlowStats = halfHourFlowStatsRepository.getMaxTimeStatsList(type,ips);
            Map<String,HalfHourTotalFlowStats> halfHourTotalFlowStatsMap = halfHourTotalFlowStats.stream().filter(Objects::nonNull).collect(Collectors.toMap(HalfHourTotalFlowStats::getIp,v -> v,(k,v) -> v ));
            List<QuarterDayTotalFlowStats> quarterDayTotalFlowStats = quarterDayFlowStatsRepository.getMaxTimeStatsList(type,ips);
            Map<String,QuarterDayTotalFlowStats> quarterDayTotalFlowStatsMap = quarterDayTotalFlowStats.stream().filter(Objects::nonNull).collect(Collectors.toMap(QuarterDayTotalFlowStats::getIp,v -> v,(k,v) -> v ));
            log.debug("time Map excute time {} with type {}", System.currentTimeMillis() - st,type);
            // Each window row is saved first, then added into the three stats tables using the
            // maps built above.
            for(DstIpTotalFlow item:flowlog){
                item.setTime(time);
                item.setType(type);
                dstIpFlowRepository.save(item);
                updateHourlyFlow(item,time,type,timeMap);
                updateHalfHourFlow(item,time,type,halfHourTotalFlowStatsMap);
                updateQuarterDayFlow(item,time,type,quarterDayTotalFlowStatsMap);
            }
        }
        log.debug("excute save {},times={}", type,System.currentTimeMillis() - st);
    }

    /**
     * A new hourly row is stamped with the start of the hour after time, in seconds. Later windows
     * in that hour satisfy time <= stored time and add into the row. For
     * example, a window at 10:20 creates a row stamped 11:00, and a window at 10:21 adds into it.
     * Once time passes 11:00, a new row starts.
     */
    private void updateHourlyFlow(DstIpTotalFlow dstIpTotalFlow,int time,String type,Map<String,HoursTotalFlowStats> timeMap){
        HoursTotalFlowStats latestStats = timeMap.get(dstIpTotalFlow.getIp());
        // computeStartOfNextHour works in milliseconds, hence ×1000 and /1000. The 1000L keeps the
        // multiply in long, since epoch seconds × 1000 exceed the int range.
        long newBeginTime = TimeUtil.computeStartOfNextHour(time * 1000L)/1000 ;
        //保证修改的是之前存在的最新的一条数据
        if(Objects.isNull(latestStats) || time > latestStats.getTime()) {
            HoursTotalFlowStats hoursTotalFlowStats = new HoursTotalFlowStats();
            hoursTotalFlowStats.setIp(dstIpTotalFlow.getIp());
            hoursTotalFlowStats.setTime((int) newBeginTime);
            hoursTotalFlowStats.setType(type);
            hoursTotalFlowStats.setTotalDownflow(dstIpTotalFlow.getTotalDownflow());
            hoursTotalFlowStats.setTotalUpflow(dstIpTotalFlow.getTotalUpflow());
            hoursTotalFlowStatsRepository.save(hoursTotalFlowStats);
        }else {
            // Adds this window's totals to the mapped row and saves it back.
            latestStats.setTotalUpflow(latestStats.getTotalUpflow() + dstIpTotalFlow.getTotalUpflow());
            latestStats.setTotalDownflow(latestStats.getTotalDownflow() + dstIpTotalFlow.getTotalDownflow());
            hoursTotalFlowStatsRepository.save(latestStats);
        }
    }

    /**
     * Uses the same create-or-add rule as the hourly table. A new row is stamped with
     * TimeUtils.getHalfHourTime(time).
     */
    private void updateHalfHourFlow(DstIpTotalFlow dstIpTotalFlow,int time,String type,Map<String,HalfHourTotalFlowStats> timeMap){
        HalfHourTotalFlowStats latestStats = timeMap.get(dstIpTotalFlow.getIp());
        //保证修改的是之前存在的最新的一条数据
        if(Objects.isNull(latestStats) || time > latestStats.getTime()) {
            HalfHourTotalFlowStats halfHourTotalFlowStats = new HalfHourTotalFlowStats();
            halfHourTotalFlowStats.setIp(dstIpTotalFlow.getIp());
            halfHourTotalFlowStats.setType(type);
            halfHourTotalFlowStats.setTotalUpflow(dstIpTotalFlow.getTotalUpflow());
            halfHourTotalFlowStats.setTotalDownflow(dstIpTotalFlow.getTotalDownflow());
            // The helper's long result is cast to int to match the row's time field.
            halfHourTotalFlowStats.setTime((int)TimeUtils.getHalfHourTime(time));
            halfHourFlowStatsRepository.save(halfHourTotalFlowStats);
        }else {
            latestStats.setTotalDownflow(latestStats.getTotalDownflow() + dstIpTotalFlow.getTotalDownflow());
            latestStats.setTotalUpflow(latestStats.getTotalUpflow() + dstIpTotalFlow.getTotalUpflow());
            halfHourFlowStatsRepository.save(latestStats);
        }
    }

    /**
     * Uses the same create-or-add rule. A new row is stamped with TimeUtils.getQuarterTime(time).
     */
    private void updateQuarterDayFlow(DstIpTotalFlow dstIpTotalFlow,int time,String type,Map<String,QuarterDayTotalFlowStats> timeMap){
        QuarterDayTotalFlowStats latestStats = timeMap.get(dstIpTotalFlow.getIp());
        //保证修改的是之前存在的最新的一条数据
        if(Objects.isNull(latestStats) || time > latestStats.getTime()) {
            QuarterDayTotalFlowStats quarterDayTotalFlowStats = new QuarterDayTotalFlowStats();
            quarterDayTotalFlowStats.setIp(dstIpTotalFlow.getIp());
            quarterDayTotalFlowStats.setType(type);
            quarterDayTotalFlowStats.setTotalUpflow(dstIpTotalFlow.getTotalUpflow());
            quarterDayTotalFlowStats.setTotalDownflow(dstIpTotalFlow.getTotalDownflow());
            quarterDayTotalFlowStats.setTime((int)TimeUtils.getQuarterTime(time));
            quarterDayFlowStatsRepository.save(quarterDayTotalFlowStats);
        }else {
            latestStats.setTotalDownflow(latestStats.getTotalDownflow() + dstIpTotalFlow.getTotalDownflow());
            latestStats.setTotalUpflow(latestStats.getTotalUpflow() + dstIpTotalFlow.getTotalUpflow());
            quarterDayFlowStatsRepository.save(latestStats);
        }
    }

    /**
     * Prints the next-hour and next-day starts for the current time in milliseconds, and
     * getQuarterTime for a fixed second count.
     */
    public static void main(String[] args) {
        System.out.println(TimeUtil.computeStartOfNextHour(System.currentTimeMillis()));
        System.out.println(TimeUtil.computeStartOfNextDay(System.currentTimeMillis()));
        System.out.println(TimeUtils.getQuarterTime(1595865600));
    }
}
