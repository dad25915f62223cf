/*
 * Reads operation log rows from a caller-named table by delegating both queries to BaseJdbcDao
 * with OperateLogJdbc.class as the row type. findAll declares its filters and its order on time
 * through annotations on the method, while findAllByIds selects by an id span only.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.DATA_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridMetadata.FILTER_TYPE;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.OperateLogJdbc;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class OperateJdbcDao extends BaseJdbcDao<OperateLogJdbc> {

    @Override
    @JdbcAop
    @GridFilterAnd({
            // startTime and endTime bound the same time column from below and from above.
            // username, manage_ip and device_ip match exact strings, and level matches an exact
            // integer.
            @Element(name = "time", alias = "startTime", filterType = FILTER_TYPE.greatOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "time", alias = "endTime", filterType = FILTER_TYPE.lessOrEqual, dataType = DATA_TYPE.INTEGER),
            @Element(name = "username", alias = "username", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "level", alias = "level", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.INTEGER),
            @Element(name = "manage_ip", alias = "manageIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING),
            @Element(name = "device_ip", alias = "deviceIp", filterType = FILTER_TYPE.equal, dataType = DATA_TYPE.STRING)
    })
    @GridOrder("time")
    public Grid<OperateLogJdbc> findAll(Grid grid, String tableName) {
        return super.findAll(grid, tableName, OperateLogJdbc.class);
    }

    @Override
    public List<OperateLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        // Forwards the id bounds and the table name unchanged, without any of the filters declared
        // on findAll.
        return super.findAllByIds(stId, endId, tableName, OperateLogJdbc.class);
    }
}
