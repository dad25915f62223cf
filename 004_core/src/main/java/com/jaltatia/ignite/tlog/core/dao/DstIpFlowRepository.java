/*
 * Reads destination-IP flow totals within an inclusive time range, optionally narrowed to one
 * type. It also reports the latest stored time and purges older rows.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.DstIpTotalFlow;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface DstIpFlowRepository extends BaseRepository<DstIpTotalFlow,Long> {
    /**
     * Null when the table is empty, because max over no rows yields null.
     */
    @Nullable
    @Query("select max(time) from DstIpTotalFlow")
    Long getMaxTime();

    @Query("select new DstIpTotalFlow(d.totalUpflow,d.totalDownflow,d.time,d.ip) from DstIpTotalFlow d where d.type=:type and d.time between :startTs and :endTs ")
    List<DstIpTotalFlow> findAllByType(@Param("type") String type, @Param("startTs") int startTs, @Param("endTs") int endTs);

    /**
     * Same projection as findAllByType, but across all types.
     */
    @Query("select new DstIpTotalFlow(d.totalUpflow,d.totalDownflow,d.time,d.ip) from DstIpTotalFlow d where  d.time between :startTs and :endTs ")
    List<DstIpTotalFlow> findAllByTime(@Param("startTs") int startTs, @Param("endTs") int endTs);

    /**
     * Deletes rows whose time is strictly less than the argument, so a row equal to it stays.
     */
    @Transactional
    void deleteAllByTimeBefore(int time);

}
