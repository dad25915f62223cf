/*
 * Holds quarter-day flow totals per type and IP. It offers latest stats per listed IP, an
 * inclusive time-window projection by type, and deletion before a cutoff.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.QuarterDayTotalFlowStats;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface QuarterDayFlowStatsRepository extends BaseRepository<QuarterDayTotalFlowStats, Long> {

    /**
     * Grouping by ip yields at most one row for each address in ips that has data.
     */
    @Query("select max(h) from QuarterDayTotalFlowStats h where h.type = :type and h.ip in :ips group by h.ip")
    List<QuarterDayTotalFlowStats> getMaxTimeStatsList(@Param("type") String type, @Param("ips") List<String> ips);

    @Query("select new QuarterDayTotalFlowStats(d.totalUpflow,d.totalDownflow,d.time,d.ip) from QuarterDayTotalFlowStats d where d.type=:type and d.time between :startTs and :endTs ")
    List<QuarterDayTotalFlowStats> findAllByType(@Param("type") String type, @Param("startTs") int startTs, @Param("endTs") int endTs);


    /**
     * Deletes rows whose time is below the cutoff inside a transaction, joining the caller's
     * transaction if one is open.
     */
    @Transactional
    void deleteAllByTimeBefore(int time);


}
