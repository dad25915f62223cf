/*
 * Maps the common system-log repository methods onto the SystemLog3 entity and its table
 * log_system3. JPQL serves entity queries. Truncation, deleting the lowest ids and paging over ids
 * need TRUNCATE and LIMIT, so they are native MySQL-style SQL, and getBackUpDbName returns the
 * table name hard-coded in them.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.system;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog3;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface SystemLogRepository3 extends SystemLogRepository<SystemLog3>,BaseRepository<SystemLog3,Long> {
    /**
     * Clears every row at once. MySQL treats TRUNCATE as DDL with an implicit commit, so a
     * rollback does not restore the rows.
     */
    @Modifying
    @Transactional
    @Query(value = "truncate table log_system3",nativeQuery = true)
    @Override
    void truncateTable();

    @Modifying
    @Query("delete from SystemLog3 o where o.id in (:ids)")
    @Override
    void deleteAllByIds(@Param("ids") List<Long> ids);
    @Override
    @GridFilterAnd({
            @Element(name = "time",alias = "startTime",filterType = GridMetadata.FILTER_TYPE.greatOrEqual,dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "time",alias = "endTime",filterType = GridMetadata.FILTER_TYPE.lessOrEqual,dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "level",alias = "level",filterType = GridMetadata.FILTER_TYPE.equal,dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "moduleName",alias = "moduleName",filterType = GridMetadata.FILTER_TYPE.equal,dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "deviceIp",alias = "deviceIp",filterType = GridMetadata.FILTER_TYPE.equal,dataType = GridMetadata.DATA_TYPE.STRING)
    })
    @GridOrder("time")
    Grid<SystemLog3> findAll(Grid<SystemLog3> grid);


    /**
     * Deletes up to limits rows, starting from the smallest id. For example, limits=1000 removes
     * the 1000 lowest ids, or all rows if fewer exist.
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_system3 order by id limit :limits",nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * The pair reads as offset, then count. For example, starts=0 and ends=50 yield the 50 highest
     * ids in descending order.
     */
    @Override
    @Query(value = "select id from log_system3 order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);


    @Override
    @Query("select  f  from SystemLog3 f where f.id between :stId and :endId order by id desc")
    List<SystemLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    /**
     * Picks the largest id and yields null when log_system3 has no rows. The max and min time
     * queries below are null in the same case.
     */
    @Override
    @Query(value = "select id from log_system3 order by id desc limit 1", nativeQuery = true)
    @Nullable
    BigInteger getFirstId();


    @Override
    @Query("select max(time) from SystemLog3 ")@Nullable
    Long getMaxTime();

    @Override
    @Query("select min(time) from SystemLog3")@Nullable
    Long getMinTime();
    @Override
    default String getBackUpDbName(){
        return "log_system3";
    }
}
