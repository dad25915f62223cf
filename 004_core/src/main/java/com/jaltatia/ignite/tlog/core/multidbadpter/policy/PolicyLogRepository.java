/*
 * Declares the per-table operations that PolicyBasicRepository calls on each policy log table:
 * truncation, grid paging, policy counts, id-range reads and deletes, and the highest id and time
 * bounds it uses to choose and order tables. It is generic over the entity subclass so that each
 * table binds its own PolicyLog type.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.policy;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.bean.PolicyLog;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface PolicyLogRepository <T extends PolicyLog> extends BaseRepository<T, Long> {


    void truncateTable();

    void deleteAllByIds(List<Long> ids);

    Grid<T> findAll(Grid<T> grid);

    List<Map> countPolicy(int startTs, int endTs);

    List<String> findPolicies(int startTs, int endTs);

    void deleteLargeData(long limits);

    List<BigInteger> getlimitById(long starts, long ends);

    List<PolicyLog> findAllByIds(long stId, long endId);

    BigInteger getFirstId();

    Long getMaxTime();
    Long getMinTime();

    String getBackUpDbName();
}
