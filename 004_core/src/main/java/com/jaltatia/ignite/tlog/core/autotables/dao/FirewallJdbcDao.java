/*
 * Gives typed read access to firewall log rows kept in tables whose name the caller passes on
 * every call, so one bean serves every table of this shape. findAll hands the caller's Grid to the
 * base class, and its annotations declare which request aliases map to which columns, how each is
 * compared and that results are ordered by time. findAllByIds fetches the rows between two ids.
 * Both methods pass FirewallLogJdbc.class because the generic type is erased at runtime and the
 * base class needs it to know what each row becomes.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.DATA_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.FILTER_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.FirewallLogJdbc;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Spring bean with no fields of its own, so the single injected instance can be shared by
 * concurrent callers.
 */
@Component
public class FirewallJdbcDao extends BaseJdbcDao<FirewallLogJdbc> {

    @Override
    @JdbcAop
    @GridFilterAnd({
            // Each entry pairs a column name with the alias a caller uses in the Grid. time is
            // listed twice, as startTime with greatOrEqual and endTime with lessOrEqual, so
            // startTime 100 with endTime 200 declares the span 100 to 200 with both ends included.
            // user, real_name, user_mac and place use like, and the rest use equal.
            @Element(name = "time", alias = "startTime", filterType = FILTER_TYPE.greatOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = FILTER_TYPE.lessOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "protocol", alias = "protocol", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "src_zone", alias = "srcZone", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "dst_zone", alias = "dstZone", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "src_ip", alias = "srcIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "dst_ip", alias = "dstIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "src_port", alias = "srcPort", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "dst_port", alias = "dstPort", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "action", alias = "action", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "audit_policy", alias = "auditPolicy", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "profile", alias = "profile", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "audit_type", alias = "auditType", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "type", alias = "type", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user", alias = "user", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "real_name", alias = "realName", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "device_ip", alias = "deviceIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "application", alias = "application", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user_mac", alias = "userMac", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "place", alias = "place", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<FirewallLogJdbc> findAll(Grid grid, String tableName) {
        // The filters, the order on time and the table name all reach the base class through this
        // one call; the override adds only the row type.
        return super.findAll(grid, tableName, FirewallLogJdbc.class);
    }

    @Override
    public List<FirewallLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        // stId, endId and tableName are forwarded unchanged, and this class does not check that
        // stId is no greater than endId.
        return super.findAllByIds(stId, endId, tableName, FirewallLogJdbc.class);
    }
}
