/*
 * Serves URL log rows from a table named on each call, through the generic BaseJdbcDao, in the
 * same shape as the threat DAO. findAll declares its allowed filters and a sort on time through
 * annotations, is marked for JdbcAop handling, and delegates with the UrlLogJdbc class.
 * findAllByIds passes an id range through without annotations. The filter set differs from the
 * threat DAO: the threat fields are gone, URL, profile, host, user and place fields are added, and
 * some of them use like instead of equal.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.UrlLogJdbc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean, so callers obtain it by injection.
 */
@Repository
public class UrlJdbcDao extends BaseJdbcDao<UrlLogJdbc> {

    /**
     * The filter list mixes comparison types. user, real_name, user_mac and place use like, while
     * url, url_group, url_filter_type, host, profile and the network fields use equal. Only the
     * like entries can match part of a value, so a search on part of a URL needs its entry changed
     * to like. Ports and level are typed INTEGER, and the rest STRING.
     */
    @Override
    @JdbcAop
    @GridFilterAnd({
        // Both time entries share the time column under two aliases, greatOrEqual and lessOrEqual,
        // giving a two-sided bound: startTime 100 with endTime 200 keeps time 100 through 200.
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

        @Element(name = "user", alias = "user", filterType = GridMetadata.FILTER_TYPE.like, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "real_name", alias = "realName", filterType = GridMetadata.FILTER_TYPE.like, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "profile", alias = "profile", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),

        @Element(name = "url", alias = "url", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "url_group", alias = "urlGroup", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "url_filter_type", alias = "urlFilterType", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "device_ip", alias = "deviceIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "host", alias = "host", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "user_mac", alias = "userMac", filterType = GridMetadata.FILTER_TYPE.like, dataType = GridMetadata.DATA_TYPE.STRING),
        @Element(name = "place", alias = "place", filterType = GridMetadata.FILTER_TYPE.like, dataType = GridMetadata.DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<UrlLogJdbc> findAll(Grid grid, String tableName) {
        // UrlLogJdbc.class is passed on explicitly because the generic type of BaseJdbcDao is
        // erased at runtime.
        return super.findAll(grid, tableName, UrlLogJdbc.class);
    }

    /**
     * Not marked JdbcAop and has no filter or order annotations; stId and endId reach the base
     * class unchanged.
     */
    @Override
    public List<UrlLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        return super.findAllByIds(stId, endId, tableName, UrlLogJdbc.class);
    }
}
