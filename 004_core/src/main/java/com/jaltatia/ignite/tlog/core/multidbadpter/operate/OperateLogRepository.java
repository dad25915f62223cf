/*
 * Common contract of the three operate log table repositories, through which
 * OperateBasicRepository ranks, pages and empties them.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.operate;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface OperateLogRepository<T extends OperateLog> extends BaseRepository<T, Long> {

    void truncateTable();
    /**
     * 批量删除
     * @param ids
     */
    void deleteAllByIds(List<Long> ids);

    /**
     * @Description: 多条件的基本查询
     */
    Grid<T> findAll(Grid<T> grid);

    /**
     * 删除大量数据，较快
     * @param limits
     */
    void deleteLargeData(long  limits);

    List<BigInteger> getlimitById(long starts,long ends);

    List<OperateLog> findAllByIds(long stId, long endId);

    /**
     * Implementations return the largest id, or null on an empty table; paging counts down from
     * it.
     */
    BigInteger getFirstId();

    Long getMaxTime();

    Long getMinTime();
    String getBackUpDbName();
}
