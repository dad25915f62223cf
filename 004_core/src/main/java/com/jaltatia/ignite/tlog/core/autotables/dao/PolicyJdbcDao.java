/*
 * Reads policy log rows from a table whose name is supplied on every call, returning them as
 * PolicyLogJdbc objects built by BaseJdbcDao. findAll passes the caller's Grid to the base class,
 * and its annotations declare the AND-joined filters by alias and an ordering on time.
 * findAllByIds returns the rows between two ids. The explicit class argument in both calls lets
 * the base class build the right row type, since the type parameter is not available at runtime.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.DATA_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.FILTER_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.PolicyLogJdbc;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * A stateless Spring component; nothing is stored between calls, so one instance serves every
 * table of this shape.
 */
@Component
public class PolicyJdbcDao extends BaseJdbcDao<PolicyLogJdbc> {

    @Override
    @JdbcAop
    @GridFilterAnd({
            // The two time entries let a caller bound the time column with startTime as the lower
            // end and endTime as the upper end, both inclusive as declared. security_policy,
            // action and application match exact strings, and ports and level match exact
            // integers. user, real_name, user_mac and place use like, so they take partial values.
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
            @Element(name = "action", alias = "action", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "security_policy", alias = "securityPolicy", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user", alias = "user", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "real_name", alias = "realName", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "device_ip", alias = "deviceIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user_mac", alias = "userMac", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "place", alias = "place", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<PolicyLogJdbc> findAll(Grid grid, String tableName) {
        // Only the row type is added here; filters, order and table name all travel in this single
        // call to the base class.
        return super.findAll(grid, tableName, PolicyLogJdbc.class);
    }

    @Override
    public List<PolicyLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        // The id bounds go through unchanged and no filters apply, so the result depends only on
        // stId, endId and the table.
        return super.findAllByIds(stId, endId, tableName, PolicyLogJdbc.class);
    }
}
