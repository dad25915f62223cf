/*
 * Spring Data repository for the third operate log table: JPQL queries target the entity
 * OperateLog3 and native queries target log_operate3, so that entity must map to that table.
 * OperateBasicRepository reads its count, time bounds and largest id to choose, page and empty it.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.operate;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog3;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 日志相关数据库操作类
 */
@Repository
public interface OperateLogRepository3 extends OperateLogRepository<OperateLog3>, BaseRepository<OperateLog3, Long> {

    /**
     * Clears all of log_operate3 in one native statement rather than deleting row by row.
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_operate3",nativeQuery = true)
    void truncateTable();

    /**
     * 自定义id删除多条数据
     * @param ids
     */
    @Override
    @Modifying
    @Query("delete from OperateLog3 o where o.id in (:ids)")
    void deleteAllByIds (@Param("ids") List<Long> ids);

    /**
     * @Description: 多条件的基本查询
     */
    @Override
    @GridFilterAnd({
            // startTime and endTime both bound the time column inclusively and match the keys
            // OperateBasicRepository.findAll uses to decide whether this table overlaps a query.
            @Element(name = "time",alias = "startTime",filterType = GridMetadata.FILTER_TYPE.greatOrEqual,dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "username", alias = "username", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "manageIp", alias = "manageIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
    })
    @GridOrder("time")
    Grid<OperateLog3> findAll(Grid<OperateLog3> grid);
    /**
     * 删除大量数据，较快
     * @param limits
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_operate3 order by id limit :limits",nativeQuery = true)
    void deleteLargeData (@Param("limits") long limits);

    /**
     * starts is a MySQL LIMIT offset and ends a row count: 5 and 2 skip the five largest ids and
     * return the next two.
     */
    @Override
    @Query(value = "select id from log_operate3 order by id desc  limit :starts,:ends",nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts,@Param("ends") long ends);

    /**
     * Both bounds are included and results run from the highest id down, which keeps pages built
     * from several tables in descending id order.
     */
    @Override
    @Query("select  f  from OperateLog3 f where f.id between :stId and :endId order by id desc")
    List<OperateLog> findAllByIds(@Param("stId") long stId,@Param("endId") long endId);

    /**
     * @param
     * @return java.math.BigInteger
     * @description 获取最后一条id
     */
    @Override
    @Nullable
    @Query(value = "select id from log_operate3 order by id desc limit 1",nativeQuery = true)
    BigInteger getFirstId();
    /**
     * @param
     * @return java.lang.Long
     * @description 获取当前表最大时间
     */
    @Override
    @Nullable
    @Query("select max(time) from OperateLog3 ")
    Long getMaxTime();

    /**
     * @param
     * @return java.lang.Long
     * @description 获取当前表最小时间
     */
    @Override
    @Nullable
    @Query("select min(time) from OperateLog3")
    Long getMinTime();

    /**
     * Table name matching the native queries, returned by OperateBasicRepository.getBackUpDbName
     * when this is the oldest full table.
     */
    @Override
    default String getBackUpDbName(){
        return "log_operate3";
    }
}
