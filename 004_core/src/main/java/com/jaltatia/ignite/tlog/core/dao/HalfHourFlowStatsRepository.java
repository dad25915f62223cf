/*
 * Holds half-hour flow totals per type and IP. It offers latest-stats lookups per IP, an inclusive
 * time-range projection by type, and purging of rows before a cutoff.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.HalfHourTotalFlowStats;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface HalfHourFlowStatsRepository extends BaseRepository<HalfHourTotalFlowStats, Long> {

    @Query("select max(h) from HalfHourTotalFlowStats h where h.type = :type and h.ip =:ip order by h.time desc")
    Optional<HalfHourTotalFlowStats> getMaxTimeStats(@Param("type") String type, @Param("ip") String ip);

    /**
     * Groups by ip, so at most one row comes back per listed address, and addresses with no rows
     * are absent.
     */
    @Query("select max(h) from HalfHourTotalFlowStats h where h.type = :type and h.ip in :ips group by h.ip")
    List<HalfHourTotalFlowStats> getMaxTimeStatsList(@Param("type") String type, @Param("ips") List<String> ips);


    /**
     * Both bounds are inclusive, and only the four listed fields are passed to the constructor.
     */
    @Query("select new HalfHourTotalFlowStats(d.totalUpflow,d.totalDownflow,d.time,d.ip) from HalfHourTotalFlowStats d where d.type=:type and d.time between :startTs and :endTs ")
    List<HalfHourTotalFlowStats> findAllByType(@Param("type") String type, @Param("startTs") int startTs, @Param("endTs") int endTs);

    @Transactional
    void deleteAllByTimeBefore(int time);
}
