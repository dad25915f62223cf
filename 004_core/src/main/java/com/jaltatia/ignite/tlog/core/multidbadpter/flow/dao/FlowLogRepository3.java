/*
 * Declares the Spring Data JPA queries for flow records of the FlowLog3 entity, whose native
 * statements work directly on the log_flow3 table. Some calls change data: truncate, bulk delete
 * by id list, and delete of the lowest ids. The rest read data: a filtered grid page ordered by
 * time, traffic sums per address over a time window, the time and id bounds, and windows of ids
 * for paging back from the newest rows. getlimitById and findAllByIds work as a pair: the first
 * yields ids in descending order, and the ends of that list then bound the inclusive range the
 * second fetches.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog3;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.transaction.annotation.Transactional;

public interface FlowLogRepository3 extends FlowLogRepository<FlowLog3>, BaseRepository<FlowLog3, Long> {

    /**
     * Native statement that empties log_flow3 outright instead of deleting entity by entity
     * through JPA.
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_flow3", nativeQuery = true)
    void truncateTable();

    /**
     * Bulk JPQL delete of every row whose id is in the list; matching entities are not loaded
     * first.
     */
    @Override
    @Modifying
    @Query("delete from FlowLog3 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> ids);

    /**
     * Binds grid filter aliases to entity fields. startTime and endTime both bind to time, with
     * greater-or-equal and less-or-equal, so together they form an inclusive range: startTime 100
     * and endTime 200 keep rows at both 100 and 200. Every other alias matches its field exactly,
     * and results are ordered by time.
     */
    @Override
    @GridFilterAnd({@Element(name = "time", alias = "startTime", filterType = GridMetadata.FILTER_TYPE.greatOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "protocol", alias = "protocol", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcZone", alias = "srcZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "dstZone", alias = "dstZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcIp", alias = "srcIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "dstIp", alias = "dstIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcPort", alias = "srcPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "dstPort", alias = "dstPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "application", alias = "application", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "iif", alias = "iif", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "oif", alias = "oif", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "upflow", alias = "upflow", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "downflow", alias = "downflow", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER)})
    @GridOrder("time")
    Grid<FlowLog3> findAll(Grid<FlowLog3> grid);

    /**
     * Sums up and down traffic per source address over the half-open window from time up to but
     * excluding endTime. With 100 and 200, a row at 100 counts and a row at 200 does not, so
     * back-to-back windows never count a row twice. Each map has the keys srcIp, upflow and
     * downflow.
     */
    @Override
    @Query("select f.srcIp as srcIp,sum(f.upflow) as upflow,sum(f.downflow) as downflow  from FlowLog3 f where f.time >= :time and f.time<:endTime group by f.srcIp")
    List<Map> getTotalFlowByTime(@Param("time") int time, @Param("endTime") int endTime);

    /**
     * Uses the same window and sums as the query above but groups by deviceIp; the group key is
     * still aliased srcIp, so callers read both results with the same map keys.
     */
    @Override
    @Query("select f.deviceIp as srcIp,sum(f.upflow) as upflow,sum(f.downflow) as downflow  from FlowLog3 f where f.time >= :time and f.time<:endTime group by f.deviceIp")
    List<Map> getTotalDeviceFlowByTime(@Param("time") int time, @Param("endTime") int endTime);

    /**
     * Returns null on an empty table, since max over no rows yields null.
     */
    @Override
    @Nullable
    @Query("select max(time) from FlowLog3")
    Long getMaxTime();

    /**
     * Like the maximum, this returns null when the table has no rows.
     */
    @Override
    @Nullable
    @Query("select min(time) from FlowLog3")
    Long getMinTime();

    /**
     * Native delete of the rows with the smallest ids, at most limits of them; for example, limits
     * 1000 on a 5000-row table leaves the 4000 highest ids.
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_flow3 order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * 获取序号  包括start
     */
    @Override
    @Query(value = "select id from log_flow3 order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long start, @Param("ends") long end);


    /**
     * Both ends are inclusive, and rows come back highest id first: stId 10 and endId 20 return up
     * to 11 rows. This pairs with getlimitById, whose LIMIT starts,ends reads as an offset and
     * then a count. There, 0 and 10 give the ten highest ids, and passing the last and first of
     * those here fetches exactly those rows. The declared element type is the base FlowLog,
     * although the query selects FlowLog3.
     */
    @Override
    @Query("select  f  from FlowLog3 f where f.id between :stId and :endId order by id desc ")
    List<FlowLog> findAllByIds(@Param("stId") long start, @Param("endId") long end);


    /**
     * Returns the highest id as a native result, declared BigInteger like getlimitById, or null
     * when the table is empty.
     */
    @Override
    @Nullable
    @Query(value = "select id from log_flow3 order by id desc limit 1", nativeQuery = true)
    BigInteger getFirstId();

    /**
     * Names the physical table behind this repository, the same one the native statements above
     * use.
     */
    @Override
    default String getBackUpDbName() {
       return "log_flow3";
    }
}
