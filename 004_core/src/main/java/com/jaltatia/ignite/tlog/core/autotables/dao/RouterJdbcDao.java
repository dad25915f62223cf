/*
 * Reads router log rows from a caller-named table, delegating both queries to BaseJdbcDao with
 * RouterLogJdbc.class so that each row becomes that type. findAll's annotations declare the filter
 * aliases joined by AND and the order on time, and findAllByIds selects by an id span alone. The
 * table name is passed on every call rather than fixed in the class.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.DATA_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.FILTER_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.RouterLogJdbc;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RouterJdbcDao extends BaseJdbcDao<RouterLogJdbc> {

    @Override
    @JdbcAop
    @GridFilterAnd({
            // startTime and endTime bound the time column from both sides. In this list action and
            // level are declared as INTEGER, so their values are matched as exact numbers. Group,
            // IP, app and website fields match exact strings, while user, real_name, user_mac and
            // place use like.
            @Element(name = "time", alias = "startTime", filterType = FILTER_TYPE.greatOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = FILTER_TYPE.lessOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "user_group", alias = "userGroup", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user_ip", alias = "userIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "app_type", alias = "appType", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "app_name", alias = "appName", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "website_group", alias = "websiteGroup", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "website_url", alias = "websiteUrl", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "action", alias = "action", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "user", alias = "user", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "real_name", alias = "realName", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "device_ip", alias = "deviceIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "user_mac", alias = "userMac", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING),
            @Element(name = "place", alias = "place", filterType = FILTER_TYPE.like, dataType = DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<RouterLogJdbc> findAll(Grid grid, String tableName) {
        // Passes the caller's Grid and table name through as they are; the override adds only the
        // row type.
        return super.findAll(grid, tableName, RouterLogJdbc.class);
    }

    @Override
    public List<RouterLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        // No filter annotations and no @JdbcAop here, so only the id span and the table limit the
        // rows.
        return super.findAllByIds(stId, endId, tableName, RouterLogJdbc.class);
    }
}
