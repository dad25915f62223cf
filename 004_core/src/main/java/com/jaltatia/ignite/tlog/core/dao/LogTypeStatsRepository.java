/*
 * Keeps per-device log counts by category, and each query returns one category's counts over a
 * closed ts range. Older rows can be purged.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.LogTypeStats;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LogTypeStatsRepository extends BaseRepository<LogTypeStats ,Long> {
    /**
     * Removes every row whose ts is strictly less than time.
     */
    void  deleteAllByTsBefore(int time);
    /**
     * Each get method passes ts and a single count column to the same two-argument constructor.
     * The results therefore carry no marker of which category they hold, and callers must track
     * that from the method they called. For example, a row with ts 100 and flowLogCount 7 comes
     * back from getFlowStats as (100, 7).
     */
    @Query("select new LogTypeStats(s.ts,s.routerAuditLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getRouterAuditStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    /**
     * Same range and device filter as the other get methods, with only the count column changed,
     * here to the firewall audit count.
     */
    @Query("select new LogTypeStats(s.ts,s.firewallAuditLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getFirewallAuditStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    @Query("select new LogTypeStats(s.ts,s.flowLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getFlowStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    /**
     * The deviceIp match excludes rows from other devices, and no query here aggregates across
     * devices.
     */
    @Query("select new LogTypeStats(s.ts,s.operateLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getOperateStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    @Query("select new LogTypeStats(s.ts,s.policyLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getPolicyStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    @Query("select new LogTypeStats(s.ts,s.systemLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getSystemStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    /**
     * Both bounds of between are inclusive, so a row at exactly endTs is included.
     */
    @Query("select new LogTypeStats(s.ts,s.threatLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getThreatStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    @Query("select new LogTypeStats(s.ts,s.contentLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getContentStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    @Query("select new LogTypeStats(s.ts,s.urlLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getUrlStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    @Query("select new LogTypeStats(s.ts,s.emailLogCount) from LogTypeStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogTypeStats> getEmailStats(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);
}
