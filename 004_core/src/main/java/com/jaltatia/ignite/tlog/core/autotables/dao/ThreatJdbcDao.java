/*
 * Serves threat log rows from a table named on each call, through the generic BaseJdbcDao. findAll
 * declares its allowed filter fields and a sort on time through annotations, is marked for JdbcAop
 * handling, and then hands the grid, the table name and the ThreatLogJdbc class to the base class.
 * findAllByIds does the same for an id range, without annotations. The class keeps no state of its
 * own.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.ThreatLogJdbc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean, so callers obtain it by injection.
 */
@Repository
public class ThreatJdbcDao extends BaseJdbcDao<ThreatLogJdbc> {

    /**
     * Each Element pairs a column name with an alias, a comparison and a data type. Ports and
     * level are typed INTEGER, and the other fields STRING, so values given for them have to fit
     * that type. Every non-time field here uses equal, so there is no partial matching on threat
     * names or IPs.
     */
    @Override
    @JdbcAop
    @GridFilterAnd({
        // Both time entries point at the same column under two aliases, one greatOrEqual and one
        // lessOrEqual, so they bound time from both sides: startTime 100 with endTime 200 keeps
        // time 100 through 200.
        @Element(name = "time", alias = "startTime", filterType = GridMetadata.FILTER_TYPE.greatOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),
        @Element(name = "time", alias = "endTime", filterType = GridMetadata.FILTER_TYPE.lessOrEqual, dataType = GridMetadata.DATA_TYPE.INTEGER),

        @Element(name = "protocol", alias = "protocol", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),

        @Element(name = "src_zone", alias = "srcZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "dst_zone", alias = "dstZone", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),

        @Element(name = "src_ip", alias = "srcIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "dst_ip", alias = "dstIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),

        @Element(name = "src_port", alias = "srcPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
        @Element(name = "dst_port", alias = "dstPort", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),

        @Element(name = "application", alias = "application", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "action", alias = "action", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "level", alias = "level", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.INTEGER),
        @Element(name = "security_policy", alias = "securityPolicy", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),

        @Element(name = "threat_name", alias = "threatName", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "threat_id", alias = "threatId", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "device_ip", alias = "deviceIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),

        @Element(name = "threat_type", alias = "threatType", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<ThreatLogJdbc> findAll(Grid grid, String tableName) {
        // The class literal is passed on because the type parameter of BaseJdbcDao is erased at
        // runtime, so the base method cannot otherwise tell which model type to use.
        return super.findAll(grid, tableName, ThreatLogJdbc.class);
    }

    /**
     * Unlike findAll, this override has no JdbcAop, filter or order annotation; stId and endId
     * reach the base class unchanged.
     */
    @Override
    public List<ThreatLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        return super.findAllByIds(stId, endId, tableName, ThreatLogJdbc.class);
    }
}
