/*
 * Pages and filters the system log table for a grid, and removes entries either by id list or by
 * truncating the table.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.domain.bean.InnerLog;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface InnerLogRepository extends BaseRepository<InnerLog,Long> {

    /**
     * The time field appears twice, under the aliases startTime and endTime, as a greater-or-equal
     * bound and a less-or-equal bound. The And filter combines them into one closed range, while
     * user is a like match on a string.
     */
    @GridFilterAnd({
            @Element(name = "user", alias = "user", filterType = GridMetadata.FILTER_TYPE.like, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "time", alias = "startTime", filterType = GridMetadata.FILTER_TYPE.greatOrEqual),
            @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual)
    })
    @GridOrder("id")
    Grid<InnerLog> findAll(Grid<InnerLog> grid);

    @Modifying
    @Query(value = "truncate table log_tlog_system",nativeQuery = true)
    void truncateTable();

    /**
     * Bulk JPQL delete that returns nothing, so callers cannot tell how many of the ids matched.
     */
    @Modifying
    @Query("delete from InnerLog o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> logIds);
}
