/*
 * Holds shared lookup data and string keys: a map from numeric module id to module name, filled
 * once when the class loads, plus nested groups of constants for the session, router audit fields,
 * grid column aliases, and backup, schedule and license settings. The module map is the only state
 * here, and it is public and mutable, so any caller can add or replace entries.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.utils.DbBackupUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Constants {
    /**
     * module id -> module name
     */
    public static Map<Integer,String> moduleId = new HashMap<>();
    static {
        // Runs once at class initialisation, before any caller can read moduleId. The ids are
        // sparse, not a range, so a lookup of an unlisted id returns null. Several values carry a
        // description after a space, which stays part of the name string.
        moduleId.put(0 ,"ucm");
        moduleId.put(55,"appmngr");
        moduleId.put(100, "web");
        moduleId.put(150, "ifconfig");
        moduleId.put(155, "ipfilter");
        moduleId.put(156, "ipscreen 攻击防护");

        moduleId.put(250, "dhcpc");
        moduleId.put(260, "pppoe");
        moduleId.put(265, "l2tp");
        moduleId.put(270, "pptp");
        moduleId.put(271, "ppp");

        moduleId.put(300, "wanconn");

        moduleId.put(610, "imb");
        moduleId.put(625, "dhcps");
        moduleId.put(630, "sctrl 连接数限制");

        moduleId.put(645, "ike IPset");

        moduleId.put(660, "pppoes");
        moduleId.put(661, "pppoe_client");
        moduleId.put(1100, "sntp 时间设置");
        moduleId.put(1105, "ping PING通信检测");
        moduleId.put(1110, "tracert 路由跟踪检测");
        moduleId.put(1115, "phddns");
        moduleId.put(1120, "rac 远程管理");

        moduleId.put(1135, "adcast");

        moduleId.put(10000, "AC1000 无线控制器");
    }

    /**
     * Non-static inner class, which Java allows here because its field is a compile-time constant.
     */
    public class UserConst {
        //当前登录的用户信息在session中保存的key
        public static final String SESSION_COOKIE_NAME = "TUMS_LOG_SESSIONID";
    }

    /**
     * Keys for router audit records. AUDIT_TYPE_SITE and SITE are both "site", so code that tests
     * the string cannot tell which constant was used.
     */
    public class RouterAuditConst {
        public static final String USER_GROUP = "userGroup";
        public static final String USER_IP = "userIp";
        public static final String APP_TYPE = "appType";
        public static final String APP_NAME = "appName";
        public static final String APP_ACCOUNT = "appAccount";
        public static final String WEBSITE_TYPE = "websiteType";
        public static final String WEBSITE_URL = "websiteUrl";
        public static final String ACTION = "action";
        public static final String AUDIT_TYPE = "AuditType";
        public static final String AUDIT_TYPE_QQ = "QQ";
        public static final String AUDIT_TYPE_APP = "app";
        public static final String AUDIT_TYPE_SITE = "site";
        public static final String AUDIT_TYPE_SITE_GROUP = "siteGroup";
        public static final String MAC = "mac";
        public static final String SITE = "site";

        /**
         * The NODE_ values 1, 2 and 3 tag the node kinds of an application-type, application and
         * website-group hierarchy.
         */
        public static final int NODE_APP_TYPE = 1;//应用类型
        public static final int NODE_APP = 2;//应用
        public static final int NODE_WEBSITE_GROUP = 3;//网站分组
    }
    /**
     * Column alias strings. Code that matches on them must use them exactly as spelled, case
     * included.
     */
    public static class GridAliasConst {

        public static final String START_TIME = "startTime";
        public static final String END_TIME = "endTime";
        public static final String PROTOCOL = "protocol";
        public static final String SRC_IP = "srcIp";
        public static final String DST_IP = "dstIp";
        public static final String SRC_PORT = "srcPort";
        public static final String DST_PORT = "dstPort";
        public static final String SRC_ZONE = "srcZone";
        public static final String DST_ZONE = "dstZone";

        public static final String DEVICE_IP = "deviceIp";
        public static final String ACTION = "action";

        public static final String AUDIT_POLICY = "auditPolicy";
        public static final String PROFILE = "profile" ;
        public static final String AUDIT_TYPE = "auditType";
        public static final String TYPE = "type";
        public static final String IIF= "iif";
        public static final String OIF="oif";
        public static final String UPFLOW="upflow";
        public static final String DOWNFLOW="downflow";
        public static final String APPLICATION = "application";
        public static final String SECURITY_POLICY ="securityPolicy";
        public static final String USERNAME="username";

        public static final String MANAGE_IP = "manageIp";
        public static final String LEVEL="level";
        public static final String MODULE_NAME = "moduleName";


    }
    public static class SystemConfigConsts{
        /**
         * appHome is concatenated with no separator, so the result is only a proper path when
         * appHome already ends with File.separator; with "/opt/app/" this gives
         * "/opt/app/backup/auto".
         */
        public static final String DATABASE_BACKUP_FILE_DEFAULT_PATH_PREFIX = DbBackupUtil.appHome+"backup" + File.separator+ "auto";
        public static final String LARGE_DATA_BACKUP_FILE_DEFAULT_PATH_PREFIX = DbBackupUtil.appHome+"backup" + File.separator+ "large";
        public static final String DATABASE_BACKUP_FILE_NAME = "tlog_data_backup";
        public static final String LARGE_DATA_BACKUP_FILE_NAME = "tlog_large_data_backup";
        public static final String DATABASE_BACKUP_FILE_DEFAULT_PATH_SUFFIX = ".zip";
        /**
         * Boxed Integer defaults; a comparison with == against another Integer would compare
         * references, so callers need equals or unboxing.
         */
        public static final Integer DEFAULT_DATABASE_BACKUP_INTERVAL = 1;
        public static final Integer DEFAULT_DATABASE_BACKUP_IS_CLEAN = 1;
        public static final Integer DEFAULT_DATABASE_STORE_TIME = 90;
        public static final Integer DEFAULT_DATABASE_BACKUP_IS_FILE_CLEAN = 0;
        public static final String DATABASE_SCHEDULE_NAME = "databseBackupTask";
        /**
         * Six-field cron with seconds first: second 0, minute 0, hour 2, every day, with "?" for
         * day-of-week. The trailing space is part of the string.
         */
        public static final String DEFAULT_DATABASE_SCHEDULE_CRON_STRING = "0 0 2 * * ? ";
        /**
         * Same form, firing at 00:00:00 every day.
         */
        public static final String DEFAULT_LICENSE_SCHEDULE_CRON_STRING = "0 0 0 * * ? ";
        public static final String DEFAULT_TUMS_LICENSE_SUBSYSTEM_NAME = "sas";
        public static final String DEFAULT_TLOG_LICENSE_ATRRIBUTE_NAME = "logProcessLimit";
        public static final char BLOCK_RULE_SEPERATOR = ',';

        /**
         * A new SimpleDateFormat on every call because the class is not thread-safe, so callers
         * never share one instance. The pattern opens with an underscore so it can be appended
         * straight after a file name.
         */
        public static SimpleDateFormat getDefaultDatabaseBackupDateFormat(){
            return new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss");
        }
        public static SimpleDateFormat getDefaultSimpleDateFormat(){
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    }

}
