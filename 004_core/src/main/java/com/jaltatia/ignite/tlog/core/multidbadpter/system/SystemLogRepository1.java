/*
 * Binds the log_system table to the shared system log contract, using JPQL over the SystemLog1
 * entity and native SQL for table-level statements.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.system;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog1;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SystemLogRepository1 extends SystemLogRepository<SystemLog1>, BaseRepository<SystemLog1, Long> {

    /**
     * Native truncate of log_system in its own transaction; both truncateTable and backUpTruncate
     * reach it.
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_system",nativeQuery = true)
    public void truncateTable();
    @Override
    @Modifying
    @Query("delete from SystemLog1 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids")List<Long> ids);

    @Override
    @GridFilterAnd({
            // The startTime and endTime aliases bound the time column and are the keys
            // SystemBasicRepository.findAll reads, declared INTEGER to match its Integer cast;
            // results sort by time.
            @Element(name = "time", alias = "startTime", filterType = GridMetadata.FILTER_TYPE.greatOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "level", alias = "level", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "moduleName", alias = "moduleName", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "deviceIp", alias = "deviceIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING)
    })
    @GridOrder("time")
    Grid<SystemLog1> findAll(Grid<SystemLog1> grid);

    /**
     * Deletes up to limits rows, lowest ids first.
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_system order by id limit :limits",nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * In LIMIT starts,ends the second value is a row count: starts 10 and ends 5 skip the 10
     * highest ids and return the next 5.
     */
    @Override
    @Query(value = "select id from log_system order by id desc  limit :starts,:ends",nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts")long starts,@Param("ends") long ends);
    /**
     * Both bounds are inclusive and rows come back highest id first, matching the newest-first
     * page order.
     */
    @Override
    @Query("select  f  from SystemLog1 f where f.id between :stId and :endId order by id desc")
    List<SystemLog> findAllByIds(
            @Param("stId") long stId,
            @Param("endId") long endId
    );

    /**
     * Highest id, or null when the table is empty.
     */
    @Override
    @Nullable
    @Query(value ="select id from log_system order by id desc limit 1",nativeQuery = true)
    BigInteger getFirstId();

    /**
     * Null on an empty table, which is why findAll filters on count before comparing times.
     */
    @Override
    @Nullable
    @Query("select max(time) from SystemLog1 ")
    Long getMaxTime();

    @Override
    @Nullable
    @Query("select min(time) from SystemLog1")
    Long getMinTime();

    /**
     * Names the table truncateTable empties, as reported by getBackUpDbName before a backup
     * truncate.
     */
    @Override
    default String getBackUpDbName() {
        return "log_system";
    };
}
