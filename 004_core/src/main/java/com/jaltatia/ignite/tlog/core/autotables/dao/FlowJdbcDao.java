/*
 * Reads flow log rows from a table named by the caller, in two ways that both delegate to
 * BaseJdbcDao with FlowLogJdbc.class as the row type. findAll takes a Grid from the caller and
 * declares, through annotations, the alias-to-column filters joined by AND and an ordering on
 * time. findAllByIds returns the rows between two ids without any of that filter metadata. The
 * table name is not fixed in the class, so a caller that keeps flow logs split over several tables
 * picks the table on each call.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.DATA_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.FILTER_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.FlowLogJdbc;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Holds no state, so a single Spring-managed instance can serve all callers.
 */
@Component
public class FlowJdbcDao extends BaseJdbcDao<FlowLogJdbc> {

    @Override
    @JdbcAop
    @GridFilterAnd({
            // time appears twice, so a caller can give a lower bound as startTime and an upper
            // bound as endTime, or only one of them. upflow and downflow are declared as INTEGER
            // with equal, so they match one exact value, not a range. ap_mac and sta_mac use equal
            // while user_mac uses like, and user, real_name and place use like as well. iif, oif,
            // project_id and sta_type are matched as exact strings.
            @Element(name = "time", alias = "startTime", filterType = FILTER_TYPE.greatOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = FILTER_TYPE.lessOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "protocol", alias = "protocol", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "src_zone", alias = "srcZone", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "dst_zone", alias = "dstZone", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "src_ip", alias = "srcIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "dst_ip", alias = "dstIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "src_port", alias = "srcPort", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "dst_port", alias = "dstPort", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "application", alias = "application", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "iif", alias = "iif", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "oif", alias = "oif", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "upflow", alias = "upflow", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "downflow", alias = "downflow", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "ap_mac", alias = "apMac", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "sta_mac", alias = "staMac", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "project_id", alias = "projectId", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "sta_type", alias = "staType", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user", alias = "user", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "real_name", alias = "realName", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "device_ip", alias = "deviceIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user_mac", alias = "userMac", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "place", alias = "place", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<FlowLogJdbc> findAll(Grid grid, String tableName) {
        // Adds only the row type; the table name and the Grid, with its filter values and paging,
        // go through as received.
        return super.findAll(grid, tableName, FlowLogJdbc.class);
    }

    @Override
    public List<FlowLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        return super.findAllByIds(stId, endId, tableName, FlowLogJdbc.class);
    }
}
