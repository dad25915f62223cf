/*
 * Reads system log rows from a table named by the caller, delegating to BaseJdbcDao with
 * SystemLogJdbc.class as the row type. findAll applies the annotated filters and orders by time,
 * while findAllByIds selects only by an id span.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.DATA_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.FILTER_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.SystemLogJdbc;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SystemJdbcDao extends BaseJdbcDao<SystemLogJdbc> {
    private static final Logger log = LoggerFactory.getLogger(SystemJdbcDao.class);

    @Override
    @JdbcAop
    @GridFilterAnd({
            // In this list level is declared as STRING, so its value is matched as an exact
            // string, not as a number. module_name and device_ip also match exact strings, and
            // startTime and endTime bound the time column from below and from above.
            @Element(name = "time", alias = "startTime", filterType = FILTER_TYPE.greatOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = FILTER_TYPE.lessOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "level", alias = "level", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "module_name", alias = "moduleName", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "device_ip", alias = "deviceIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<SystemLogJdbc> findAll(Grid grid, String tableName) {
        // The Grid and the table name pass through unchanged, and only the row type is added.
        return super.findAll(grid, tableName, SystemLogJdbc.class);
    }

    @Override
    public List<SystemLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        // The id bounds and the table name go through unchanged, and none of the filters on
        // findAll apply.
        return super.findAllByIds(stId, endId, tableName, SystemLogJdbc.class);
    }
}
