/*
 * Holds hourly flow totals in the same shape. It offers latest-stats lookups for one IP or a list
 * of IPs, an inclusive time-window projection by type, and deletion of old rows.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.HoursTotalFlowStats;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface HoursTotalFlowStatsRepository extends BaseRepository<HoursTotalFlowStats, Long> {

    @Query("select max(h) from HoursTotalFlowStats h where h.type = :type and h.ip =:ip order by h.time desc")
    Optional<HoursTotalFlowStats> getMaxTimeStats(@Param("type") String type, @Param("ip") String ip);

    /**
     * Takes a raw List whose elements are bound as the ip values of the in clause, giving at most
     * one result per matched ip.
     */
    @Query("select max(h) from HoursTotalFlowStats h where h.type = :type and h.ip in :ips group by h.ip")
    List<HoursTotalFlowStats> getMaxTimeStatsList(@Param("type") String type, @Param("ips") List ips);

    @Query("select new HoursTotalFlowStats(d.totalUpflow,d.totalDownflow,d.time,d.ip) from HoursTotalFlowStats d where d.type=:type and d.time between :startTs and :endTs ")
    List<HoursTotalFlowStats> findAllByType(@Param("type") String type, @Param("startTs") int startTs, @Param("endTs") int endTs);

    /**
     * Strictly-before delete, so a row whose time equals the cutoff is kept.
     */
    @Transactional
    void deleteAllByTimeBefore(int time);
}
