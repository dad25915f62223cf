package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.domain.Grid;

import java.util.List;

/**
 * Each call names its target table, so one implementation is not tied to a single table; the
 * caller chooses it.
 */
public interface AutoBaseRepository<T> {

    /**
     * 获取表数据
     * @param grid
     * @return
     */
    Grid<T> findAll(Grid grid, String tableName);

    /**
     * 根据id区间获取表数据
     * @param stId
     * @param endId
     * @return
     */
    List<T> findAllByIds(long stId, long endId, String tableName);

    /**
     * 获取表中时间戳最大值
     * @return
     */
    Long getMaxTime(String tableName);

    /**
     * 获取表中时间戳最小值
     * @return
     */
    Long getMinTime(String tableName);


    /**
     * 插入数据
     * @param tableName
     * @param logList
     */
    void insert(String tableName, List<T> logList);

    /**
     * 获取表中数据条目
     * @param tableName
     * @return
     */
    Long count(String tableName);

    /**
     * 获取表中第一条id
     * @param tableName
     * @return
     */
    Long getFirstId(String tableName);

}
