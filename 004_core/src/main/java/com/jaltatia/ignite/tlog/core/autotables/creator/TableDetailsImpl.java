/*
 * Keeps, for each log type, the name of the table that new log rows are written to, and moves
 * writing to a newly created table once a table holds the configured maximum number of rows. At
 * startup postInit maps every type to its DAO, its column definition and a default table name. It
 * then either records the defaults in the table-info repository or, when records already exist,
 * picks each current table from their row counts. Every ten minutes tableTask counts rows again,
 * creates the next table in advance at 80% of the limit, and switches once the older table is
 * full. createTable, getTrueTableName and saveDbInfo build the physical table, derive its name
 * from the creation time value and record it, while getCurTableName and getLastTableName return
 * the chosen names to callers.
 */
package com.jaltatia.ignite.tlog.core.autotables.creator;

import com.jaltatia.ignite.tlog.core.TLog.LOG_TYPE;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.creator.entity.TablesInfo;
import com.jaltatia.ignite.tlog.core.autotables.dao.AutoBaseRepository;
import com.jaltatia.ignite.tlog.core.autotables.dao.ContentJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.EmailJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.FirewallJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.FlowJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.OperateJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.PolicyJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.RouterJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.SystemJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.ThreatJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.UrlJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Spring creates this bean only after the dbConnectUtils bean, which matters because createTable
 * calls DbConnectUtils.createTable statically and can already run inside postInit.
 */
@Component
@DependsOn("dbConnectUtils")
public class TableDetailsImpl implements ITableDetails {

    private static final Logger log = LoggerFactory.getLogger(TableDetailsImpl.class);

    /**
     * Table-info records, one per physical log table, holding its type, name and start time;
     * setCurrentDb, tableTask and getLastTableName all rely on its per-type listing ordered by
     * start time, newest first.
     */
    @Autowired
    private TableInfoRepository tableInfoRepository;

    /**
     * The per-type DAOs are used only to fill baseDbOperateMap, through which their
     * count(tableName) is called generically for any table of that type.
     */
    @Autowired
    private PolicyJdbcDao policyJdbcDao;
    @Autowired
    private FlowJdbcDao flowJdbcDao;
    @Autowired
    private OperateJdbcDao operateJdbcDao;
    @Autowired
    private FirewallJdbcDao firewallJdbcDao;
    @Autowired
    private RouterJdbcDao routerJdbcDao;
    @Autowired
    private SystemJdbcDao systemJdbcDao;
    @Autowired
    private ThreatJdbcDao threatJdbcDao;
    @Autowired
    private ContentJdbcDao contentJdbcDao;
    @Autowired
    private UrlJdbcDao urlJdbcDao;
    @Autowired
    private EmailJdbcDao emailJdbcDao;

    /**
     * Row limit per table, read from tlog.autoTables.maxCount. A table with this many rows or more
     * counts as full, and 80% of it makes tableTask create the next table in advance; with 1000,
     * creation starts at 800 rows.
     */
    @Value("${tlog.autoTables.maxCount}")
    private long MAX_TABLE_NUMBER;

    /**
     * Type to current write table name. It is a ConcurrentHashMap because getCurTableName can read
     * it while the scheduled task writes it, and because setCurrentDb and tableTask put into it
     * while walking it with forEach. Its key set, fixed in postInit, decides which types those two
     * loops visit.
     */
    private static Map<LOG_TYPE, String> currentDbMap = new ConcurrentHashMap<>();
    /**
     * Type to the parenthesised column and index definition of that type's tables. It holds no
     * table name, so one definition serves every table createTable makes for the type; filled once
     * in postInit.
     */
    private static HashMap<LOG_TYPE, String> createSqlMap = new HashMap<>();
    /**
     * Type to the DAO whose count(tableName) gives the row count of any table of that type; filled
     * in postInit before setCurrentDb or tableTask read it.
     */
    private static HashMap<LOG_TYPE, AutoBaseRepository> baseDbOperateMap = new HashMap<>();


    /**
     * Returns null for any type that postInit did not put into currentDbMap.
     */
    @Override
    public String getCurTableName(LOG_TYPE type) {
        return currentDbMap.get(type);
    }

    /**
     * Returns the second-newest recorded table of the type, but only while it is not the current
     * table. Example: with records log_flow_6000 and log_flow_5000 and current log_flow_6000, it
     * returns log_flow_5000. If current is still log_flow_5000, or the type has at most one
     * record, it returns null.
     */
    public String getLastTableName(LOG_TYPE type) {
        String result = null;
        // Newest start time first, so index 0 is the latest created table and index 1 the one
        // before it.
        List<TablesInfo> tableList = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(type);
        if (tableList.size() > 1) {
            String lastName = tableList.get(1).getName();
            //当前表不是次新表时返回次新表名
            if (!getCurTableName(type).equals(lastName)) {
                result = lastName;
            }
        }
        return result;
    }

    /**
     * Runs once after injection. The order of steps matters: the DAO map, the definitions and the
     * default names must all be in place before setCurrentDb, because its loop walks
     * currentDbMap's keys, counts rows through baseDbOperateMap and may call createTable, which
     * reads createSqlMap.
     */
    @Override
    @PostConstruct
    public void postInit() {
        //一个类型对应一个表，对应一个类
        baseDbOperateMap.put(LOG_TYPE.POLICY, policyJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.FLOW, flowJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.OPERATE, operateJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.FIREWALL_AUDIT, firewallJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.ROUTER_AUDIT, routerJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.SYSTEM, systemJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.THREAT, threatJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.EMAIL, emailJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.CONTENT, contentJdbcDao);
        baseDbOperateMap.put(LOG_TYPE.URL, urlJdbcDao);

        //定义流量表
        createSqlMap.put(LOG_TYPE.FLOW, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(255) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `user` varchar(64) DEFAULT NULL,\n" +
                "  `real_name` varchar(64) DEFAULT NULL,\n" +
                "  `src_zone` varchar(255) DEFAULT NULL,\n" +
                "  `dst_zone` varchar(255) DEFAULT NULL,\n" +
                "  `src_ip` varchar(255) DEFAULT NULL,\n" +
                "  `dst_ip` varchar(255) DEFAULT NULL,\n" +
                "  `src_port` int(10) DEFAULT NULL,\n" +
                "  `dst_port` int(10) DEFAULT NULL,\n" +
                "  `protocol` varchar(64) DEFAULT NULL,\n" +
                "  `application` varchar(64) DEFAULT NULL,\n" +
                "  `iif` varchar(64) DEFAULT NULL,\n" +
                "  `oif` varchar(64) DEFAULT NULL,\n" +
                "  `upflow` bigint(20) DEFAULT NULL,\n" +
                "  `downflow` bigint(20) DEFAULT NULL,\n" +
                "  `sta_mac` varchar(128) DEFAULT NULL,\n" +
                "  `ap_mac` varchar(128) DEFAULT NULL,\n" +
                "  `sta_type` char(16) DEFAULT NULL,\n" +
                "  `project_id` varchar(128) DEFAULT NULL,\n" +
                "  `user_mac` varchar(255) DEFAULT NULL,\n" +
                "  `place` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE\n" +
                ")");
        //定义操作日志表
        createSqlMap.put(LOG_TYPE.OPERATE, "(id bigint(20) NOT NULL AUTO_INCREMENT," +
                "device_ip varchar(64) DEFAULT NULL," +
                "module_name varchar(255) DEFAULT NULL," +
                "time bigint(20) DEFAULT NULL," +
                "level tinyint(2) DEFAULT NULL," +
                "username varchar(255) DEFAULT NULL," +
                "manage_ip varchar(255) DEFAULT NULL," +
                "detail varchar(255) DEFAULT NULL," +
                "PRIMARY KEY (id),KEY index_time (time) USING BTREE," +
                "KEY limit_time (time,id) USING BTREE)");

        //定义策略命中表
        createSqlMap.put(LOG_TYPE.POLICY, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(255) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `user` varchar(64) DEFAULT NULL,\n" +
                "  `real_name` varchar(64) DEFAULT NULL,\n" +
                "  `src_zone` varchar(255) DEFAULT NULL,\n" +
                "  `dst_zone` varchar(255) DEFAULT NULL,\n" +
                "  `src_ip` varchar(255) DEFAULT NULL,\n" +
                "  `dst_ip` varchar(255) DEFAULT NULL,\n" +
                "  `src_port` int(10) DEFAULT NULL,\n" +
                "  `dst_port` int(10) DEFAULT NULL,\n" +
                "  `protocol` varchar(64) DEFAULT NULL,\n" +
                "  `application` varchar(64) DEFAULT NULL,\n" +
                "  `action` varchar(64) DEFAULT NULL,\n" +
                "  `security_policy` varchar(255) DEFAULT NULL,\n" +
                "  `user_mac` varchar(255) DEFAULT NULL,\n" +
                "  `place` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE\n" +
                ")");

        //定义上网行为表
        createSqlMap.put(LOG_TYPE.ROUTER_AUDIT, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(64) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `user_group` varchar(30) DEFAULT NULL,\n" +
                "  `user_ip` varchar(16) DEFAULT NULL,\n" +
                "  `user` varchar(64) DEFAULT NULL,\n" +
                "  `real_name` varchar(64) DEFAULT NULL,\n" +
                "  `app_type` varchar(30) DEFAULT NULL,\n" +
                "  `app_name` varchar(30) DEFAULT NULL,\n" +
                "  `website_group` varchar(30) DEFAULT NULL,\n" +
                "  `website_url` varchar(128) DEFAULT NULL,\n" +
                "  `action` tinyint(2) DEFAULT NULL,\n" +
                "  `detail` varchar(128) DEFAULT NULL,\n" +
                "  `user_mac` varchar(255) DEFAULT NULL,\n" +
                "  `place` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`) USING BTREE\n" +
                ")");
        //定义系统事件表
        createSqlMap.put(LOG_TYPE.SYSTEM, "(id bigint(20) NOT NULL AUTO_INCREMENT," +
                "device_ip varchar(64) DEFAULT NULL," +
                "module_name varchar(64) DEFAULT NULL," +
                "time bigint(20) DEFAULT NULL," +
                "level tinyint(2) DEFAULT NULL," +
                "detail varchar(255) DEFAULT NULL," +
                "PRIMARY KEY (id)," +
                "KEY index_time (time) USING BTREE," +
                "KEY limit_time (time,id) USING BTREE)");

        //定义审计表
        createSqlMap.put(LOG_TYPE.FIREWALL_AUDIT, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(255) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `user` varchar(64) DEFAULT NULL,\n" +
                "  `real_name` varchar(64) DEFAULT NULL,\n" +
                "  `type` varchar(64) DEFAULT NULL,\n" +
                "  `src_zone` varchar(255) DEFAULT NULL,\n" +
                "  `dst_zone` varchar(255) DEFAULT NULL,\n" +
                "  `src_ip` varchar(255) DEFAULT NULL,\n" +
                "  `dst_ip` varchar(255) DEFAULT NULL,\n" +
                "  `src_port` int(10) DEFAULT NULL,\n" +
                "  `dst_port` int(10) DEFAULT NULL,\n" +
                "  `protocol` varchar(64) DEFAULT NULL,\n" +
                "  `action` varchar(64) DEFAULT NULL,\n" +
                "  `audit_policy` varchar(255) DEFAULT NULL,\n" +
                "  `profile` varchar(255) DEFAULT NULL,\n" +
                "  `audit_type` varchar(255) DEFAULT NULL,\n" +
                "  `detail` varchar(255) DEFAULT NULL,\n" +
                "  `application` varchar(255) DEFAULT NULL,\n" +
                "  `url` varchar(500) DEFAULT NULL,\n" +
                "  `host` varchar(255) DEFAULT NULL,\n" +
                "  `title` varchar(255) DEFAULT NULL,\n" +
                "  `file_name` varchar(255) DEFAULT NULL,\n" +
                "  `file_size` varchar(64) DEFAULT NULL,\n" +
                "  `direction` varchar(64) DEFAULT NULL,\n" +
                "  `ftp_cmd` varchar(255) DEFAULT NULL,\n" +
                "  `sender` varchar(255) DEFAULT NULL,\n" +
                "  `receiver` varchar(255) DEFAULT NULL,\n" +
                "  `subject` varchar(255) DEFAULT NULL,\n" +
                "  `attachment_name` varchar(255) DEFAULT NULL,\n" +
                "  `attachment_size` varchar(64) DEFAULT NULL,\n" +
                "  `account` varchar(64) DEFAULT NULL,\n" +
                "  `user_mac` varchar(255) DEFAULT NULL,\n" +
                "  `place` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE\n" +
                ")");
        //定义威胁事件表
        createSqlMap.put(LOG_TYPE.THREAT, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(255) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `threat_type` varchar(64) DEFAULT NULL,\n" +
                "  `src_zone` varchar(255) DEFAULT NULL,\n" +
                "  `dst_zone` varchar(255) DEFAULT NULL,\n" +
                "  `src_ip` varchar(255) DEFAULT NULL,\n" +
                "  `dst_ip` varchar(255) DEFAULT NULL,\n" +
                "  `src_port` int(10) DEFAULT NULL,\n" +
                "  `dst_port` int(10) DEFAULT NULL,\n" +
                "  `protocol` varchar(64) DEFAULT NULL,\n" +
                "  `application` varchar(64) DEFAULT NULL,\n" +
                "  `action` varchar(64) DEFAULT NULL,\n" +
                "  `security_policy` varchar(64) DEFAULT NULL,\n" +
                "  `threat_name` varchar(64) DEFAULT NULL,\n" +
                "  `threat_id` varchar(64) DEFAULT NULL,\n" +
                "  `risk` varchar(10) DEFAULT NULL,\n" +
                "  `threat_num` int(10) DEFAULT NULL,\n" +
                "  `ips_profile` varchar(64) DEFAULT NULL,\n" +
                "  `severity` varchar(10) DEFAULT NULL,\n" +
                "  `os` varchar(64) DEFAULT NULL,\n" +
                "  `ips_type` varchar(64) DEFAULT NULL,\n" +
                "  `access_content` varchar(255) DEFAULT NULL,\n" +
                "  `av_profile` varchar(64) DEFAULT NULL,\n" +
                "  `file_name` varchar(255) DEFAULT NULL,\n" +
                "  `file_type` varchar(64) DEFAULT NULL,\n" +
                "  `hash` varchar(64) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE\n" +
                ")");
        //定义内容安全日志表
        createSqlMap.put(LOG_TYPE.CONTENT, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(255) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `user` varchar(64) DEFAULT NULL,\n" +
                "  `real_name` varchar(64) DEFAULT NULL,\n" +
                "  `type` varchar(64) DEFAULT NULL,\n" +
                "  `file_name` varchar(255) DEFAULT NULL,\n" +
                "  `file_type` varchar(64) DEFAULT NULL,\n" +
                "  `src_zone` varchar(255) DEFAULT NULL,\n" +
                "  `dst_zone` varchar(255) DEFAULT NULL,\n" +
                "  `src_ip` varchar(255) DEFAULT NULL,\n" +
                "  `dst_ip` varchar(255) DEFAULT NULL,\n" +
                "  `src_port` int(10) DEFAULT NULL,\n" +
                "  `dst_port` int(10) DEFAULT NULL,\n" +
                "  `protocol` varchar(64) DEFAULT NULL,\n" +
                "  `application` varchar(64) DEFAULT NULL,\n" +
                "  `action` varchar(64) DEFAULT NULL,\n" +
                "  `security_policy` varchar(64) DEFAULT NULL,\n" +
                "  `profile` varchar(64) DEFAULT NULL,\n" +
                "  `direction` varchar(10) DEFAULT NULL,\n" +
                "  `behavior` varchar(64) DEFAULT NULL,\n" +
                "  `user_mac` varchar(255) DEFAULT NULL,\n" +
                "  `place` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE\n" +
                ")");
        //定义邮件安全日志表
        createSqlMap.put(LOG_TYPE.EMAIL, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(255) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `user` varchar(64) DEFAULT NULL,\n" +
                "  `real_name` varchar(64) DEFAULT NULL,\n" +
                "  `src_zone` varchar(255) DEFAULT NULL,\n" +
                "  `dst_zone` varchar(255) DEFAULT NULL,\n" +
                "  `src_ip` varchar(255) DEFAULT NULL,\n" +
                "  `dst_ip` varchar(255) DEFAULT NULL,\n" +
                "  `src_port` int(10) DEFAULT NULL,\n" +
                "  `dst_port` int(10) DEFAULT NULL,\n" +
                "  `protocol` varchar(64) DEFAULT NULL,\n" +
                "  `application` varchar(64) DEFAULT NULL,\n" +
                "  `action` varchar(64) DEFAULT NULL,\n" +
                "  `security_policy` varchar(64) DEFAULT NULL,\n" +
                "  `profile` varchar(64) DEFAULT NULL,\n" +
                "  `mail_proto` varchar(64) DEFAULT NULL,\n" +
                "  `filter_type` varchar(64) DEFAULT NULL,\n" +
                "  `receiver` varchar(128) DEFAULT NULL,\n" +
                "  `sender` varchar(128) DEFAULT NULL,\n" +
                "  `user_mac` varchar(255) DEFAULT NULL,\n" +
                "  `place` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE\n" +
                ")");

        //Url过滤日志
        createSqlMap.put(LOG_TYPE.URL, "(\n" +
                "  `id` bigint(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `device_ip` varchar(64) DEFAULT NULL,\n" +
                "  `module_name` varchar(255) DEFAULT NULL,\n" +
                "  `time` bigint(20) DEFAULT NULL,\n" +
                "  `level` tinyint(2) DEFAULT NULL,\n" +
                "  `user` varchar(64) DEFAULT NULL,\n" +
                "  `real_name` varchar(64) DEFAULT NULL,\n" +
                "  `url` varchar(500) DEFAULT NULL,\n" +
                "  `url_group` varchar(64) DEFAULT NULL,\n" +
                "  `url_filter_type` varchar(64) DEFAULT NULL,\n" +
                "  `src_zone` varchar(255) DEFAULT NULL,\n" +
                "  `dst_zone` varchar(255) DEFAULT NULL,\n" +
                "  `src_ip` varchar(255) DEFAULT NULL,\n" +
                "  `dst_ip` varchar(255) DEFAULT NULL,\n" +
                "  `src_port` int(10) DEFAULT NULL,\n" +
                "  `dst_port` int(10) DEFAULT NULL,\n" +
                "  `protocol` varchar(64) DEFAULT NULL,\n" +
                "  `application` varchar(64) DEFAULT NULL,\n" +
                "  `action` varchar(64) DEFAULT NULL,\n" +
                "  `security_policy` varchar(64) DEFAULT NULL,\n" +
                "  `profile` varchar(64) DEFAULT NULL,\n" +
                "  `host` varchar(64) DEFAULT NULL,\n" +
                "  `user_mac` varchar(255) DEFAULT NULL,\n" +
                "  `place` varchar(255) DEFAULT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  KEY `index_time` (`time`) USING BTREE,\n" +
                "  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE\n" +
                ")");

        // Default table names without a time suffix. They set the key set used by later loops and
        // stay the current tables when no records exist yet.
        currentDbMap.put(LOG_TYPE.FLOW, "log_flow");
        currentDbMap.put(LOG_TYPE.ROUTER_AUDIT, "log_router_audit");
        currentDbMap.put(LOG_TYPE.FIREWALL_AUDIT, "log_firewall_audit");
        currentDbMap.put(LOG_TYPE.SYSTEM, "log_system");
        currentDbMap.put(LOG_TYPE.OPERATE, "log_operate");
        currentDbMap.put(LOG_TYPE.POLICY, "log_policy");
        currentDbMap.put(LOG_TYPE.THREAT, "log_threat");
        currentDbMap.put(LOG_TYPE.URL, "log_url");
        currentDbMap.put(LOG_TYPE.CONTENT, "log_content");
        currentDbMap.put(LOG_TYPE.EMAIL, "log_email");

        //设置数据库记录
        if (tableInfoRepository.count() == 0) {
            // Empty repository: each default table is recorded with start time 0, so it sorts
            // after any table created later with a real time value, and currentDbMap keeps the
            // defaults unchanged.
            saveDbInfo(LOG_TYPE.FLOW, "log_flow", 0);
            saveDbInfo(LOG_TYPE.ROUTER_AUDIT, "log_router_audit", 0);
            saveDbInfo(LOG_TYPE.FIREWALL_AUDIT, "log_firewall_audit", 0);
            saveDbInfo(LOG_TYPE.SYSTEM, "log_system", 0);
            saveDbInfo(LOG_TYPE.OPERATE, "log_operate", 0);
            saveDbInfo(LOG_TYPE.POLICY, "log_policy", 0);
            saveDbInfo(LOG_TYPE.THREAT, "log_threat", 0);
            saveDbInfo(LOG_TYPE.CONTENT, "log_content", 0);
            saveDbInfo(LOG_TYPE.EMAIL, "log_email", 0);
            saveDbInfo(LOG_TYPE.URL, "log_url", 0);
        } else {
            //1、查看数据库名称
            //2、查询数据的数量
            //3、数据量达到上限则切表
            setCurrentDb();
        }
    }

    @Override
    public List<String> getTableListByType(LOG_TYPE type) {
        return null;
    }

    /**
     * Joins every recorded table name, each followed by a space, then appends a fixed list of
     * further table names and a default character set option, giving one space-separated argument
     * string. With records log_flow and log_flow_5000, the result starts "log_flow log_flow_5000
     * router_app_node".
     */
    public String getAllTableName() {
        StringBuilder sb = new StringBuilder();
        List<TablesInfo> tableList = tableInfoRepository.findAll();
        for (TablesInfo item : tableList) {
            sb.append(item.getName() + " ");
        }
        sb.append("router_app_node user_info cfg_auth_device cfg_auto_backup cfg_block_rule cfg_device_auth_switch table_info --default-character-set=utf8");
        return sb.toString();
    }

    /**
     * Chooses each type's current table at startup from its newest records. If the newest table is
     * empty and an older one exists, writing resumes on the older table unless that one is already
     * full, so a table created in advance is not used early. A full newest table leads to a new
     * table at once. A type with no record gets its default name recorded with start time 0 and
     * keeps that name.
     */
    private void setCurrentDb() {
        // Inside this forEach, put only replaces values of keys that already exist.
        currentDbMap.forEach((k, v) -> {
            //判断是否存在
            List<TablesInfo> tableList = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(k);
            if (tableList.size() > 0) {
                // Index 0 is the record with the latest start time for this type.
                TablesInfo tbInfo = tableList.get(0);
                //那种类型日志的操作工具
                AutoBaseRepository basicDb = baseDbOperateMap.get(k);
                //表里面的数据count
                long count = basicDb.count(tbInfo.getName());
                // Example with limit 1000: the newest table log_flow_6000 has 0 rows and the
                // previous log_flow_5000 has 700, so writing goes back to log_flow_5000. If
                // log_flow_5000 had 1000 rows, log_flow_6000 would become current.
                if (count == 0 && tableList.size() > 1) {
                    //查询上表
                    if (basicDb.count(tableList.get(1).getName()) >= MAX_TABLE_NUMBER) {
                        // The previous table is full, so the empty newest table becomes current.
                        currentDbMap.put(k, tbInfo.getName());
                    } else {
                        // The previous table still has room, so writing continues there and the
                        // newest table waits until tableTask finds the previous one full.
                        currentDbMap.put(k, tableList.get(1).getName());
                    }
                } else {
                    // A full newest table gets a new one at once. If creation fails, writing stays
                    // on the newest table.
                    if (count >= MAX_TABLE_NUMBER) {
                        //创建新表
                        String newTableName = createTable(k, tbInfo.getName());
                        currentDbMap.put(k, newTableName != null ? newTableName : tbInfo.getName());
                    } else {
                        currentDbMap.put(k, tbInfo.getName());
                    }
                }
            } else {
                // No record for this type yet: the default name v is recorded with start time 0
                // and stays the current name, since saveDbInfo does not touch currentDbMap.
                saveDbInfo(k, v, 0);
            }
        });
    }

    /**
     * Creates the next physical table for a type and records it. It returns the new name, or null
     * when either the table creation or the record save throws; the error is logged, and each
     * caller then keeps its existing current table.
     */
    private String createTable(LOG_TYPE type, String tableName) {
        String sql = createSqlMap.get(type);
        // The same value becomes both the name suffix and the record's start time, which the
        // newest-first listing sorts on.
        int startTime = TimeUtils.currentTimeSecond();
        String newTableName = getTrueTableName(tableName, startTime);

        try {
            // The table is created before its record is saved, so a failed creation leaves no
            // record naming a table that does not exist.
            DbConnectUtils.createTable(sql, newTableName);
            saveDbInfo(type, newTableName, startTime);
            return newTableName;
        } catch (Exception e) {
            log.error("create table {} error={}", newTableName, e);
        }
        return null;
    }

    /**
     * Puts startTime in place of everything after the second underscore-separated part, or appends
     * it when the name has at most two parts. With startTime 6000: log_flow becomes log_flow_6000
     * and log_flow_5000 becomes log_flow_6000. log_router_audit has three parts and becomes
     * log_router_6000, so that type's later tables all share the log_router prefix.
     */
    private String getTrueTableName(String tableName, int startTime) {
        String result = tableName;
        String[] nameParts = tableName.split("_");
        if (nameParts.length > 2) {
            result = nameParts[0] + "_" + nameParts[1] + "_" + startTime;
        } else {
            result = tableName + "_" + startTime;
        }
        return result;
    }

    /**
     * Saves one table-info record with end time 0. It only writes the record: it neither creates a
     * table nor changes currentDbMap.
     */
    private void saveDbInfo(LOG_TYPE type, String name, int startTime) {
        TablesInfo tablesInfo = new TablesInfo();
        tablesInfo.setName(name);
        tablesInfo.setStartTime(startTime);
        tablesInfo.setEndTime(0);
        tablesInfo.setType(type);
        tableInfoRepository.save(tablesInfo);
    }

    /**
     * 每10min执行一次切表检查任务
     */
    @Scheduled(cron = "0 */10 * * * ?")
    private void tableTask() throws SQLException {
        // For each type, the newest record is compared with the current table. If they match, a
        // full current table is replaced at once, and a table at 80% of the limit gets its
        // successor created without switching, so the next run finds that the current and newest
        // tables differ. The index 0 lookup relies on every type in currentDbMap having at least
        // one record, which postInit provides.
        log.info("执行数据库切换检查任务");
        currentDbMap.forEach((k, v) -> {
            List<TablesInfo> tableList = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(k);
            String lastTableName = tableList.get(0).getName();
            //当前表是最新表
            if (v.equals(lastTableName)) {
                long count = baseDbOperateMap.get(k).count(v);
                // With limit 1000: 1000 rows creates a table and switches to it, 850 rows (at
                // least 800) only creates one, and 799 rows does nothing.
                if (count >= MAX_TABLE_NUMBER) {
                    //直接切表
                    String newTableName = createTable(k, v);
                    // On failure the current table stays; the next run tries again because the
                    // current table still equals the newest.
                    if (newTableName != null) {
                        currentDbMap.put(k, newTableName);
                    }
                } else if (count >= MAX_TABLE_NUMBER * 0.8) {
                    //新建一张表
                    createTable(k, v);
                }
            } else {
                //当前表并不是最新，上一张表达到上限后切到最新表
                String subLastTableName = tableList.get(1).getName();
                // The table just before the newest is normally the one still being written after
                // an advance creation; its row count decides when to switch.
                long count = baseDbOperateMap.get(k).count(subLastTableName);
                if (count >= MAX_TABLE_NUMBER) {
                    // The newest table, created in advance, takes over; from the next run on its
                    // own row count is checked in the first branch, because it now equals the
                    // newest record.
                    currentDbMap.put(k, lastTableName);
                }
            }
        });
    }
}
