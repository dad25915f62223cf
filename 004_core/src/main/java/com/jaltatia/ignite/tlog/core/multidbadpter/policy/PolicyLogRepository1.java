/*
 * Spring Data JPA repository for the PolicyLog1 entity and its native table log_policy, supplying
 * every query PolicyLogRepository declares. JPQL queries name the entity and native ones name the
 * table, so a rename must touch both kinds. PolicyBasicRepository reads its count, highest id and
 * time bounds to decide whether this table receives writes, gets truncated or joins a paged read.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.policy;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog1;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface PolicyLogRepository1 extends PolicyLogRepository<PolicyLog1>,BaseRepository<PolicyLog1, Long> {

    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_policy", nativeQuery = true)
    void truncateTable();

    @Override
    @Modifying
    @Query("delete from PolicyLog1 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids")List<Long> ids);

    /**
     * The aliases are the filter keys a Grid may carry; startTime and endTime both act on time,
     * giving an inclusive range. PolicyBasicRepository.findAll reads the same two keys to choose
     * tables.
     */
    @Override
    @GridFilterAnd({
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
    Grid<PolicyLog1> findAll(Grid<PolicyLog1> grid);


    /**
     * 获取时间段内 policy的命中次数
     */
    @Override
    @Query("SELECT p.securityPolicy as policyName,count(id) as hitCount FROM PolicyLog1 p where p.time between :startTs and :endTs group by p.securityPolicy")
    List<Map> countPolicy( @Param("startTs") int startTs,  @Param("endTs") int endTs);

    /**
     * 获取指定时间内存在policy数据
     */
    @Override
    @Query("select p.securityPolicy from PolicyLog1 p where p.time between :startTs and :endTs")
    List<String> findPolicies(@Param("startTs") int startTs, @Param("endTs") int endTs);

    /**
     * Deletes up to limits rows, taking the lowest ids first, so the earliest inserted rows go.
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "delete from log_policy order by id limit :limits", nativeQuery = true)
    public void deleteLargeData(@Param("limits") long limits);

    /**
     * In the two-value LIMIT form the first value is an offset and the second a row count.
     * Example: starts 100, ends 20 returns 20 ids after skipping the 100 highest.
     */
    @Override
    @Query(value = "select id from log_policy order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts,@Param("ends") long ends);

    /**
     * Inclusive on both ends and returned newest first; findAllPageHandle computes these bounds
     * from getFirstId.
     */
    @Override
    @Query("select  f  from PolicyLog1 f where f.id between :stId and :endId order by id desc")
    List<PolicyLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    /**
     * Highest id, or null on an empty table; callers turn it into a long through toString.
     */
    @Nullable
    @Override
    @Query(value = "select id from log_policy order by id desc limit 1", nativeQuery = true)
    BigInteger getFirstId();

    /**
     * Null on an empty table; PolicyBasicRepository's read paths check count() first.
     */
    @Nullable
    @Override
    @Query("select max(time) from PolicyLog1 ")
    Long getMaxTime();

    /**
     * Null on an empty table; it is the lower end of the span findAll tests for overlap.
     */
    @Nullable
    @Override
    @Query("select min(time) from PolicyLog1")
    Long getMinTime();

    /**
     * Must stay equal to the native table name in the queries above, since getBackUpDbName reports
     * the table that backUpTruncate empties.
     */
    @Override
    default  String getBackUpDbName(){
        return "log_policy";
    }
}
