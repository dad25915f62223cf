/*
 * Spring Data JPA repository for the FlowLog2 entity, whose native queries work on the log_flow2
 * table; FlowBasicRepository holds it second in its list. It offers the same operations as the
 * other flow tables, so the balancing logic can switch between them freely. Traffic sums group by
 * source or device address over time at least time and below endTime. findAll filters by alias
 * with startTime and endTime inclusive and orders by time. deleteLargeData removes the lowest ids
 * first. getlimitById takes starts as an offset and ends as a row count: starts 0 with ends 3
 * yields the three highest ids.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog2;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流量数据dao
 */
public interface FlowLogRepository2 extends FlowLogRepository<FlowLog2>, BaseRepository<FlowLog2, Long> {



    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_flow2", nativeQuery = true)
    void truncateTable();



    /**
     * 根据id批量删除
     */
    @Override
    @Modifying
    @Query("delete from FlowLog2 o where o.id in (:ids)")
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
    Grid<FlowLog2> findAll(Grid<FlowLog2> grid);

    /**
     * 获取流量统计数据
     */
    @Override
    @Query("select f.srcIp as srcIp,sum(f.upflow) as upflow,sum(f.downflow) as downflow  from FlowLog2 f where f.time >= :time and f.time<:endTime group by f.srcIp")
    List<Map> getTotalFlowByTime(@Param("time") int time, @Param("endTime") int endTime);


    /**
     * 获取设备流量统计数据
     */
    @Override
    @Query("select f.deviceIp as srcIp,sum(f.upflow) as upflow,sum(f.downflow) as downflow  from FlowLog2 f where f.time >= :time and f.time<:endTime group by f.deviceIp")
    List<Map> getTotalDeviceFlowByTime(@Param("time") int time, @Param("endTime") int endTime);

    //  获取表的最大&最小时间
    @Override
    @Nullable
    @Query("select max(time) from FlowLog2")
    Long getMaxTime();
    /**
     * Null when the table is empty, as min over no rows yields no value. In findAll,
     * FlowBasicRepository tests count() first and its && short-circuits, so this only runs on a
     * non-empty table. Example: a requested start of 10 and end of 50 against rows spanning 40 to
     * 90 overlaps, so the table is searched.
     */
    @Override
    @Nullable
    @Query("select min(time) from FlowLog2")
    Long getMinTime();


    /**
     * 删除大批量数据
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_flow2 order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * 获取limitid
     */
    @Override
    @Query(value = "select id from log_flow2 order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);


    /**
     * 获取查询到的flow流量数据
     */
    @Override
    @Query("select  f  from FlowLog2 f where f.id between :stId and :endId order by id desc ")
    List<FlowLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    /**
     * Highest id in log_flow2, or null when empty. findAllPageHandle subtracts start and limit
     * from it to build the id range passed to findAllByIds, whose between includes both ends.
     * Example: highest id 300, start 50, limit 25 requests ids 226 to 250.
     */
    @Override
    @Nullable
    @Query(value = "select id from log_flow2 order by id desc limit 1",  nativeQuery = true)
    BigInteger getFirstId();



    /**
     * Being a default method, it is not turned into a query by Spring Data. The constant matches
     * the table in the native queries, and FlowBasicRepository.getBackUpDbName returns it when
     * this repository is the full one selected for clearing.
     */
    @Override
    default String getBackUpDbName(){
     return  "log_flow2";
    }
}
