/*
 * Binds the shared audit-log contract to entity RouterAuditLog3 and table log_router_audit3. JPQL
 * queries name the entity and native queries name the table, so a rename must touch both. Paging
 * and pruning follow id order: getFirstId gives the highest id, getlimitById pages ids downward,
 * findAllByIds loads an id range, and deleteLargeData trims the lowest ids.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.router;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog3;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface RouterAuditLogRepository3 extends RouterAuditLogRepository<RouterAuditLog3>, BaseRepository<RouterAuditLog3, Long> {

    /**
     * Empties log_router_audit3 in one native statement without loading entities, inside its own
     * transaction.
     */
    @Transactional
    @Modifying
    @Query(value = "truncate table log_router_audit3", nativeQuery = true)
    void truncateTable();

    /**
     * JPQL bulk delete, so rows are removed without loading each entity; ids with no row simply
     * match nothing.
     */
    @Modifying
    @Query(value = "delete from RouterAuditLog3 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> ids);

    /**
     * startTime and endTime both bind to time and form an inclusive range, e.g. 100 and 200 match
     * times 100 through 200; the other filters are exact matches joined with AND.
     */
    @GridFilterAnd({
            @Element(name = "time", alias = "startTime", filterType = GridMetadata.FILTER_TYPE.greatOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "userGroup", alias = "userGroup", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "userIp", alias = "userIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "appType", alias = "appType", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "appName", alias = "appName", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "websiteGroup", alias = "websiteGroup", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "websiteUrl", alias = "websiteUrl", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "action", alias = "action", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),})
    @GridOrder({"time"})
    Grid<RouterAuditLog3> findAll(Grid<RouterAuditLog3> grid);


    /**
     * Removes at most limits rows, lowest ids first: limits 500 on ids 1 to 2000 removes ids 1 to
     * 500.
     */
    @Modifying
    @Transactional
    @Query(value = "delete from log_router_audit3 order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * In limit starts,ends the second value is a row count, not an end position: starts 200, ends
     * 100 returns the 201st to 300th highest ids.
     */
    @Query(value = "select id from log_router_audit3 order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);

    /**
     * between includes both ends, so stId 10 and endId 12 yields ids 12, 11, 10.
     */
    @Query("select  f  from RouterAuditLog3 f where f.id between :stId and :endId order by id desc")
    List<RouterAuditLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    /**
     * Highest id, or null on an empty table.
     */
    @Nullable
    @Query(value = "select id from log_router_audit3 order by id desc limit 1", nativeQuery = true)
    BigInteger getFirstId();

    /**
     * Null on an empty table, as max over no rows is null.
     */
    @Nullable
    @Query(value = "select max(time) from RouterAuditLog3 ")
    Long getMaxTime();

    @Nullable
    @Query(value = "select min(time) from RouterAuditLog3")
    Long getMinTime();

    /**
     * Same table name the native queries use.
     */
    @Override
    default String getBackUpDbName() {
        return "log_router_audit3";
    }
}
