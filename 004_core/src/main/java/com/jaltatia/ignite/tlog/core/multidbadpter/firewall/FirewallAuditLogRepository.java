/*
 * Declares the shared contract for firewall audit log repositories over entity type T with Long
 * ids. @NoRepositoryBean stops Spring Data from creating a repository for this generic interface
 * itself; the subinterfaces that fix T to a concrete entity and supply the queries are the ones
 * instantiated.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.repository.NoRepositoryBean;

/*****************************************
* FirewallAuditLog Repository interface
*******************************************/
@NoRepositoryBean
public interface FirewallAuditLogRepository<T extends FirewallAuditLog>  extends BaseRepository<T, Long> {

    void truncateTable();

    void deleteAllByIds(List<Long> ids);

    Grid<T> findAll(Grid<T> grid);

    void deleteLargeData(long limits);

    List<BigInteger> getlimitById(long starts, long ends);

    List<FirewallAuditLog> findAllByIds(long stId, long endId);

    BigInteger getFirstId();

    Long getMaxTime();

    Long getMinTime();

    String getBackUpDbName();

}
