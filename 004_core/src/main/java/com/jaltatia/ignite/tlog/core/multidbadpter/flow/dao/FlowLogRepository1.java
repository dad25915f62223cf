/*
 * Spring Data JPA repository for the FlowLog1 entity, whose native queries work on the log_flow
 * table; FlowBasicRepository holds it first in its list. JPQL methods name the entity, and the
 * native ones use MySQL-style delete ordered by id with a limit, and limit offset, count. The
 * traffic sums group rows whose time is at least time and below endTime, so the end is excluded.
 * findAll applies the listed grid filters by alias, startTime and endTime both inclusive on the
 * time column, and orders by time. deleteLargeData removes the lowest ids first. In getlimitById,
 * starts is an offset and ends a row count, not an end id: starts 10 with ends 5 returns the 11th
 * to 15th ids, highest first.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog1;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流量数据dao
 */
@Repository
public interface FlowLogRepository1 extends FlowLogRepository<FlowLog1>, BaseRepository<FlowLog1, Long> {

    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_flow", nativeQuery = true)
    void truncateTable();


    /**
     * 根据id批量删除
     */
    @Override
    @Modifying
    @Query("delete from FlowLog1 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> ids);

    /**
     * 批量查询
     *
     * @param grid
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
            @Element(name = "downflow", alias = "downflow", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
    })
    @GridOrder(value = "time")
    Grid<FlowLog1> findAll(Grid<FlowLog1> grid);

    /**
     * 获取流量统计数据
     */
    @Override
    @Query("select f.srcIp as srcIp,sum(f.upflow) as upflow,sum(f.downflow) as downflow  from FlowLog1 f where f.time >= :time and f.time<:endTime group by f.srcIp")
    List<Map> getTotalFlowByTime(@Param("time") int time, @Param("endTime") int endTime);


    /**
     * 获取设备流量统计数据
     */
    @Override
    @Query("select f.deviceIp as srcIp,sum(f.upflow) as upflow,sum(f.downflow) as downflow  from FlowLog1 f where f.time >= :time and f.time<:endTime group by f.deviceIp")
    List<Map> getTotalDeviceFlowByTime(@Param("time") int time, @Param("endTime") int endTime);

    //  获取表的最大&最小时间
    @Override
    @Nullable
    @Query("select max(time) from FlowLog1")
    Long getMaxTime();


    /**
     * Null on an empty table, because min over no rows returns no value. FlowBasicRepository
     * checks count() first and its && short-circuits, so in findAll this is only called when rows
     * exist. Example: min 100 and max 200 with a requested start of 150 and end of 400 overlap, so
     * this repository is queried.
     */
    @Override
    @Nullable
    @Query("select min(time) from FlowLog1")
    Long getMinTime();


    /**
     * 删除大批量数据
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_flow order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);


    /**
     * 获取limitid
     */
    @Override
    @Query(value = "select id from log_flow order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);


    /**
     * 获取查询到的flow流量数据
     */
    @Override
    @Query("select  f  from FlowLog1 f where f.id between :stId and :endId order by id desc ")
    List<FlowLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);


    /**
     * Highest id, or null on an empty table. findAllPageHandle takes it as the id of the newest
     * row and counts back from it by start. The between in findAllByIds includes both ends.
     * Example: highest id 500, start 0, limit 10 requests ids 491 to 500.
     */
    @Override
    @Nullable
    @Query(value = "select id from log_flow order by id desc limit 1", nativeQuery = true)
    BigInteger getFirstId();


    /**
     * A default method, so Spring Data derives no query from it. It returns the same table name
     * the native queries use, and FlowBasicRepository.getBackUpDbName hands it on when this
     * repository is the full one picked for clearing.
     */
    @Override
    default String getBackUpDbName() {
        return "log_flow";
    }


}
