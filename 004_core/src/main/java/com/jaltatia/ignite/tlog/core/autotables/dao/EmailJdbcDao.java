/*
 * Email-log DAO that binds BaseJdbcDao to EmailLogJdbc rows and declares, on findAll, the request
 * filters and sort key its table accepts. JdbcAop causes JdbcAspect to turn the GridFilterAnd and
 * GridOrder annotations into the Grid's metadata before the shared findAll builds its SQL from
 * them. Each Element ties a request key (alias) to a column (name) and a comparison. Mail-specific
 * keys mailProto, filterType, receiver and sender use exact matches, startTime and endTime bound
 * time from both sides, and user, real_name, user_mac and place match by prefix.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridFilterAnd;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.dao.GridOrder;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.autotables.annotationhandle.JdbcAop;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.EmailLogJdbc;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The class carries no Javadoc; its filter list differs from the content DAO's by the mail columns
 * above.
 */
@Repository
public class EmailJdbcDao extends BaseJdbcDao<EmailLogJdbc>{

    /**
     * 根据过滤条件获取表数据
     * @param grid
     * @param tableName
     * @return
     */
    @Override
    @JdbcAop
    @GridFilterAnd({
            //二方表字段名name(time)、别名alias(startTime)、过滤类别filterType()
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
            @Element(name = "mail_proto", alias = "mailProto", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "filter_type", alias = "filterType", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "device_ip", alias = "deviceIp", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "receiver", alias = "receiver", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "sender", alias = "sender", filterType = GridMetadata.FILTER_TYPE.equal, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "user_mac", alias = "userMac", filterType = GridMetadata.FILTER_TYPE.like, dataType = GridMetadata.DATA_TYPE.STRING),
            @Element(name = "place", alias = "place", filterType = GridMetadata.FILTER_TYPE.like, dataType = GridMetadata.DATA_TYPE.STRING),
    })
    @GridOrder("time")
    public Grid<EmailLogJdbc> findAll(Grid grid, String tableName) {
        // Example: filters {mailProto=pop3, sender=x, userMac=00:1A} give " where
        // mail_proto='pop3' and sender='x' and user_mac like '00:1A%' ", with the conditions
        // ordered as the elements are listed. The filterType alias is a request key for the
        // filter_type column and is separate from each Element's filterType attribute. Only time
        // is accepted as a sort key; a sort on sender is dropped. A missing or empty filter map
        // yields no where clause.
        return super.findAll(grid, tableName, EmailLogJdbc.class);
    }

    /**
     * Unlike findAll, this method is not marked JdbcAop; it builds its condition from the id range
     * only and reads no metadata.
     */
    @Override
    public List<EmailLogJdbc> findAllByIds(long stId, long endId, String tableName) {
        // Passes EmailLogJdbc so the shared query returns rows of this table's type.
        return super.findAllByIds(stId, endId, tableName, EmailLogJdbc.class);
    }
}
