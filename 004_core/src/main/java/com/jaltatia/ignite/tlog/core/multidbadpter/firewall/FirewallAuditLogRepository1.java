/*
 * Binds the firewall audit operations to the FirewallAuditLog1 entity and the log_firewall_audit
 * table through Spring Data JPA query annotations. The native statements for truncate, bulk
 * delete, id paging and the top id name the table directly. The JPQL ones for delete by ids, the
 * id-range fetch and the min and max time go through the entity mapping. findAll gets its filters
 * and order from the jeelib grid annotations. An interface of the same shape serves
 * log_firewall_audit2.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog1;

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
public interface FirewallAuditLogRepository1 extends FirewallAuditLogRepository<FirewallAuditLog1>, BaseRepository<FirewallAuditLog1, Long> {

    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_firewall_audit", nativeQuery = true)
    void truncateTable();

    @Override
    @Modifying
    @Query("delete from FirewallAuditLog1 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> ids);

    /**
     * startTime and endTime both target time, declared greatOrEqual and lessOrEqual, so together
     * they form a range that includes both ends. Every other alias is declared an equal match on
     * the same-named field, and GridOrder names time as the sort field.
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
    Grid<FirewallAuditLog1> findAll(Grid<FirewallAuditLog1> grid);


    /**
     * Deletes at most limits rows, lowest ids first; limits 1000 over a table of 300 rows removes
     * all 300.
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_firewall_audit order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);

    /**
     * In the two-argument LIMIT, starts is the number of rows skipped and ends the most rows
     * returned, taken from the highest id down; starts 0 and ends 100 give the 100 largest ids.
     */
    @Override
    @Query(value = "select id from log_firewall_audit order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);

    /**
     * BETWEEN includes both ends, so stId 10 and endId 12 return ids 12, 11 and 10 where present,
     * newest id first.
     */
    @Override
    @Query("select  f  from FirewallAuditLog1 f where f.id between :stId and :endId order by id desc")
    List<FirewallAuditLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    /**
     * Returns the largest id rather than the smallest, or null when the table is empty.
     */
    @Override
    @Nullable
    @Query(value = "select id from log_firewall_audit order by id desc limit 1", nativeQuery = true)
    BigInteger getFirstId();

    /**
     * Null on an empty table, since max over no rows yields null.
     */
    @Override
    @Nullable
    @Query("select max(time) from FirewallAuditLog1 ")
    Long getMaxTime();

    /**
     * Likewise null when there are no rows.
     */
    @Override
    @Nullable
    @Query("select min(time) from FirewallAuditLog1")
    Long getMinTime();

    /**
     * Returns the same table name the native queries above use, so the two must be changed
     * together.
     */
    @Override
    default String getBackUpDbName(){
        return "log_firewall_audit";
    }

}
