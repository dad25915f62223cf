/*
 * Declares the operations every flow-log table repository offers, generic over the FlowLog subtype
 * it stores, so FlowBasicRepository can treat the three tables as one type. @NoRepositoryBean
 * keeps Spring Data from creating a bean for this interface itself; each subinterface binds the
 * queries to its own table. Time bounds and first id drive repository selection and merged paging.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface FlowLogRepository<T extends FlowLog> extends BaseRepository<T, Long> {

    /**
     * 清空表
     */
    void truncateTable();

    /**
     * 根据id批量删除
     */
    void deleteAllByIds(List<Long> ids);

    /**
     * 批量查询
     *
     * @param grid
     */
    Grid<T> findAll(Grid<T> grid);


    /**
     * 获取流量统计数据
     */
    List<Map> getTotalFlowByTime(int time, int endTime);


    /**
     * 获取流量统计数据
     */
    List<Map> getTotalDeviceFlowByTime(int time, int endTime);


    //  获取表的最大&最小时间

    Long getMaxTime();

    Long getMinTime();

    void deleteLargeData(long limits);

    List<BigInteger> getlimitById(long starts, long ends);

    List<FlowLog> findAllByIds(long stId, long endId);

    BigInteger getFirstId();

    /**
     * 备份数据表名称
     * @return
     */
    String getBackUpDbName();

}
