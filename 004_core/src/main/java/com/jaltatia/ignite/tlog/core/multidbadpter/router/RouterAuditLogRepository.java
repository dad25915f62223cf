/*
 * Shared contract for repositories that each serve one audit-log table, generic in the entity type
 * so callers can drive any of them alike. @NoRepositoryBean keeps Spring Data from creating a bean
 * for it; the numbered subinterfaces supply the queries.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.router;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface RouterAuditLogRepository<T extends RouterAuditLog> extends BaseRepository<T, Long> {


    void truncateTable();

    void deleteAllByIds(List<Long> ids);

    Grid<T> findAll(Grid<T> grid);

    void deleteLargeData(long limits);

    // ids newest first, skipping "starts" rows and returning at most "ends" rows
    List<BigInteger> getlimitById(long starts, long ends);

    List<RouterAuditLog> findAllByIds(long stId, long endId);

    BigInteger getFirstId();

    Long getMaxTime();

    Long getMinTime();

    /**
     * Table name the implementing repository's native queries run against.
     */
    String getBackUpDbName();





}
