/*
 * Spring Data JPA repository that points every query inherited from PolicyLogRepository at the
 * PolicyLog3 entity and its log_policy3 table. Native SQL queries name log_policy3 directly, and
 * JPQL queries name the PolicyLog3 entity. It covers clearing the table, deleting by ids, grid
 * filtering, per-policy hit counts over a time window, offset paging of ids, trimming the oldest
 * rows, and reading the newest id and the time bounds.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.policy;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog3;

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
 * @Description: 多数据源适配-1.接口继承基础接口<br>
 * 2.复写接口方法表名用数字结尾
 */
@Repository
public interface PolicyLogRepository3 extends PolicyLogRepository<PolicyLog3>, BaseRepository<PolicyLog3, Long> {
    /**
     * 复写父接口复杂自定义方法SQL表名
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_policy3", nativeQuery = true)
    void truncateTable();

    /**
     * 覆盖父接口复杂自定义方法SQL表名
     */
    @Override
    @Modifying
    @Query("delete from PolicyLog3 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> ids);

    /**
     * 复写父类复杂自定义方法对应的实体
     */
    @Override
    @GridFilterAnd({
            // Two elements share the time field, under the aliases startTime and endTime, so
            // startTime=100 and endTime=200 give time >= 100 and time <= 200. The other elements
            // test for equality.
            @Element(name = "time", alias = "startTime", filterType = GridMetadata.FILTER_TYPE.greatOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "protocol", alias = "protocol", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcZone", alias = "srcZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "dstZone", alias = "dstZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcIp", alias = "srcIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "dstIp", alias = "dstIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcPort", alias = "srcPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "dstPort", alias = "dstPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "application", alias = "application", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "action", alias = "action", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "securityPolicy", alias = "securityPolicy", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
    })
    @GridOrder("time")
    Grid<PolicyLog3> findAll(Grid<PolicyLog3> grid);

    /**
     * BETWEEN includes both ends. Each map holds policyName and hitCount, so rows a,a,b inside the
     * window give {a,2} and {b,1}. Rows with a null policy fall into one null group.
     */
    @Override
    @Query(value = "SELECT p.securityPolicy as policyName,count(id) as hitCount FROM PolicyLog3 p "
            + "where p.time between :startTs and :endTs group by p.securityPolicy")
    List<Map> countPolicy(@Param("startTs") int startTs, @Param("endTs") int endTs);

    /**
     * 查询时间段的策略
     */
    @Override
    @Query("select p.securityPolicy from PolicyLog3 p where p.time between :startTs and :endTs")
    List<String> findPolicies(@Param("startTs") int startTs, @Param("endTs") int endTs);

    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_policy3 order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * The second LIMIT argument is a row count, not an end offset: starts=10 and ends=5 return the
     * 11th through 15th highest ids. The native query returns ids as BigInteger.
     */
    @Override
    @Query(value = "select id from log_policy3 order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);

    /**
     * Both id bounds are inclusive and results come newest first. The return type uses the base
     * PolicyLog, so callers can handle every numbered variant alike.
     */
    @Override
    @Query("select  f  from PolicyLog3 f where f.id between :stId and :endId order by id desc")
    List<PolicyLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    @Override
    default String getBackUpDbName() {
        // Matches the table named in the native queries above, so anything using this name works
        // on the same rows this repository reads.
        return "log_policy3";
    }

    /**
     * Returns null when the table is empty, because LIMIT 1 yields no row.
     */
    @Override
    @Nullable
    @Query(value = "select id from log_policy3 order by id desc limit 1", nativeQuery = true)
    BigInteger getFirstId();

    @Override
    @Nullable
    @Query("select max(time) from PolicyLog3 ")
    Long getMaxTime();

    /**
     * Like getMaxTime, this is null when there are no rows.
     */
    @Override
    @Nullable
    @Query("select min(time) from PolicyLog3")
    Long getMinTime();


}
