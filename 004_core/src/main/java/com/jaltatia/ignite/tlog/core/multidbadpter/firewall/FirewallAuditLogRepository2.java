/*
 * Mirrors the log_firewall_audit repository, but binds every operation to the FirewallAuditLog2
 * entity and the log_firewall_audit2 table. Native SQL covers truncation, deletion of the oldest
 * ids, paging of ids and the top id. JPQL covers deletion by id list, fetching an id range and the
 * time bounds, all through the entity mapping. findAll relies on the jeelib annotations for its
 * filters and sort field. getBackUpDbName must stay in step with the native table name.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog2;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/*****************************************
* FirewallAuditLog Repository interface
*******************************************/
@Repository
public interface FirewallAuditLogRepository2 extends FirewallAuditLogRepository<FirewallAuditLog2>, BaseRepository<FirewallAuditLog2, Long> {


    /**
     * Empties log_firewall_audit2 in one native statement inside its own transaction, leaving the
     * first table untouched.
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_firewall_audit2", nativeQuery = true)
    void truncateTable();


    @Override
    @Modifying
    @Query("delete from FirewallAuditLog2 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> ids);


    /**
     * The filter set matches the first table's: startTime and endTime both bound time, declared
     * greatOrEqual and lessOrEqual, so both limits are inclusive. The other aliases each declare
     * an equal match on the same-named field, and results are ordered by time.
     */
    @Override
    @GridFilterAnd({@Element(name = "time", alias = "startTime", filterType = GridMetadata.FILTER_TYPE.greatOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "protocol", alias = "protocol", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcZone", alias = "srcZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "dstZone", alias = "dstZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcIp", alias = "srcIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "dstIp", alias = "dstIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "srcPort", alias = "srcPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "dstPort", alias = "dstPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "action", alias = "action", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "auditPolicy", alias = "auditPolicy", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "profile", alias = "profile", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
            @Element(name = "auditType", alias = "auditType", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "type", alias = "type", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING)
    }
    )
    @GridOrder(value = "time")
    Grid<FirewallAuditLog2> findAll(Grid<FirewallAuditLog2> grid);


    /**
     * Removes up to limits rows in ascending id order; limits 500 against 200 stored rows clears
     * all 200.
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_firewall_audit2 order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * starts rows are skipped from the highest id downward, then at most ends ids are returned;
     * starts 50 and ends 10 give the 51st to 60th largest ids.
     */
    @Override
    @Query(value = "select id from log_firewall_audit2 order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);

    /**
     * Both bounds are inclusive, and rows come back with the highest id first; stId 5 and endId 5
     * returns at most one row.
     */
    @Override
    @Query("select  f  from FirewallAuditLog2 f where f.id between :stId and :endId order by id desc")
    List<FirewallAuditLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    /**
     * Highest id in log_firewall_audit2, or null when that table has no rows.
     */
    @Override
    @Nullable
    @Query(value = "select id from log_firewall_audit2 order by id desc limit 1", nativeQuery = true)
    BigInteger getFirstId();


    /**
     * Null when the table is empty, because max over no rows is null.
     */
    @Override
    @Nullable
    @Query("select max(time) from FirewallAuditLog2 ")
    Long getMaxTime();

    /**
     * Null on an empty table as well.
     */
    @Override
    @Nullable
    @Query("select min(time) from FirewallAuditLog2")
    Long getMinTime();

    /**
     * Returns the same name the native queries target, so a table rename has to update both
     * places.
     */
    @Override
    default String getBackUpDbName(){
        return "log_firewall_audit2";
    }

}
