/*
 * Spring Data repository for the third firewall audit table, log_firewall_audit3, and its entity
 * FirewallAuditLog3. The native SQL queries name the physical table directly, while the JPQL
 * queries name the entity, so both must change together if the table is renamed. Grid-filtered
 * paging is declared through annotations whose aliases are the keys callers put in the grid's
 * filter map. The id and time queries let FirewallBasicRepository choose between this table and
 * its siblings for writes, reads and backup.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.DATA_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.FILTER_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog3;

import java.math.BigInteger;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface FirewallAuditLogRepository3 extends FirewallAuditLogRepository<FirewallAuditLog3>,
        BaseRepository<FirewallAuditLog3, Long> {

    @Override
    default String getBackUpDbName() {
        // Returns the raw table name, the same one hard-coded in the native queries below;
        // FirewallBasicRepository hands it out as the backup name once this table is full.
        return "log_firewall_audit3";
    }

    /**
     * Empties the whole table with a native TRUNCATE in its own transaction, removing every row
     * regardless of any filter.
     */
    @Override
    @Transactional
    @Modifying
    @Query(value = "truncate table log_firewall_audit3", nativeQuery = true)
    void truncateTable();

    /**
     * Removes the listed ids in one JPQL bulk delete; ids that are not in the table match nothing
     * and are ignored.
     */
    @Override
    @Modifying
    @Query("delete from FirewallAuditLog3 o where o.id in (:ids)")
    void deleteAllByIds(@Param("ids") List<Long> ids);

    /**
     * Each element maps one grid filter key (alias) to a condition on an entity field. startTime
     * and endTime both bound the time field, giving an inclusive range such as 1000 ≤ time ≤ 2000,
     * and every other key is an equality match. Results are ordered by time.
     */
    @Override
    @GridFilterAnd({
            // time is compared as an integer, which matches the int values that
            // FirewallBasicRepository.findAll reads from the same startTime and endTime keys.
            @Element(name = "time",
                    alias = "startTime",
                    filterType = FILTER_TYPE.greatOrEqual,
                    dataType = DATA_TYPE.INTEGER),
            @Element(name = "time",
                    alias = "endTime",
                    filterType = FILTER_TYPE.lessOrEqual,
                    dataType = DATA_TYPE.INTEGER),
            @Element(name = "protocol",
                    alias = "protocol",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "srcZone",
                    alias = "srcZone",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "dstZone",
                    alias = "dstZone",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "srcIp",
                    alias = "srcIp",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "dstIp",
                    alias = "dstIp",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element (name = "srcPort",
                    alias = "srcPort",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.INTEGER),
            @Element (name = "dstPort",
                    alias = "dstPort",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.INTEGER),
            @Element(name = "action",
                    alias = "action",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "auditPolicy",
                    alias = "auditPolicy",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "profile",
                    alias = "profile",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "level",
                    alias = "level",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.INTEGER),
            @Element(name = "auditType",
                    alias = "auditType",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING),
            @Element(name = "type",
                    alias = "type",
                    filterType = FILTER_TYPE.equal,
                    dataType = DATA_TYPE.STRING)
    })
    @GridOrder({"time"})
    Grid<FirewallAuditLog3> findAll(Grid<FirewallAuditLog3> grid);

    /**
     * MySQL-style DELETE with ORDER BY and LIMIT removes the limits rows with the smallest ids.
     * For example, limits 1000 deletes ids 1 to 1000 when the ids start at 1 without gaps.
     */
    @Override
    @Modifying
    @Transactional
    @Query(value = "delete from log_firewall_audit3 order by id limit :limits", nativeQuery = true)
    void deleteLargeData(@Param("limits") long limits);


    /**
     * Returns ids newest first using LIMIT offset,count. The first parameter skips that many of
     * the highest ids and the database reads the second as a row count, so starts 10 and ends 5
     * yield the 11th to 15th highest ids.
     */
    @Override
    @Query(value = "select id from log_firewall_audit3 order by id desc  limit :starts,:ends", nativeQuery = true)
    List<BigInteger> getlimitById(@Param("starts") long starts, @Param("ends") long ends);

    /**
     * BETWEEN includes both ends, so stId 81 and endId 100 return up to 20 rows, highest id first;
     * gaps in the ids give fewer rows.
     */
    @Override
    @Query("select  f  from FirewallAuditLog3 f where f.id between :stId and :endId order by id desc")
    List<FirewallAuditLog> findAllByIds(@Param("stId") long stId, @Param("endId") long endId);

    /**
     * Highest id in the table, or null when the table is empty because no row is selected.
     */
    @Nullable
    @Query(value = "select id from log_firewall_audit3 order by id desc limit 1", nativeQuery = true)
    @Override
    public BigInteger getFirstId();

    /**
     * Aggregate over all rows; it returns null on an empty table, so callers must rule out empty
     * tables before unboxing the result.
     */
    @Nullable
    @Query("select max(time) from FirewallAuditLog3 ")
    @Override
    Long getMaxTime();

    /**
     * Lowest stored time, or null on an empty table; together with getMaxTime it gives the time
     * span the table covers.
     */
    @Nullable
    @Query("select min(time) from FirewallAuditLog3")
    @Override
    Long getMinTime();

}
