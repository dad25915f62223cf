/*
 * Declares the operations shared by the three system log table repositories, so the system store
 * can choose, page and truncate any of them through one type.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.system;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface SystemLogRepository<T extends SystemLog> extends BaseRepository<T,Long> {
    public void truncateTable();

    public void deleteAllByIds(List<Long> ids);

    Grid<T> findAll(Grid<T> grid);

    void deleteLargeData(long limits);

    List<BigInteger> getlimitById(long starts, long ends);

    /**
     * Returns the base SystemLog type so rows from different tables merge into one list.
     */
    List<SystemLog> findAllByIds(long stId, long endId);

    /**
     * Highest id in the table; callers convert it to long through its string form.
     */
    BigInteger getFirstId();

    Long getMaxTime();

    Long getMinTime();

    String getBackUpDbName();
}
