/*
 * Holds MySQL column-and-index lists, one per log category, as string constants. Each starts and
 * ends with a parenthesis and has no CREATE TABLE keyword or table name, so a caller must put one
 * in front. Every list begins with the same five columns: an AUTO_INCREMENT bigint id primary key,
 * then device_ip, module_name, a bigint time and a tinyint level. Every list also indexes time
 * twice, alone as index_time and as the leading column of limit_time. All columns except id
 * default to NULL.
 */
package com.jaltatia.ignite.tlog.core.autotables;

public class CreateTableSql {

    /**
     * Threat columns: unlike CONTENT, EMAIL, URL, FLOW, POLICY and FIREWALL_AUDIT, this list has
     * no user, real_name, user_mac or place column. It carries IPS and antivirus detail instead:
     * threat_name, threat_id, ips_profile, av_profile, file_name and hash. risk and severity are
     * varchar(10) text, so they sort lexically rather than numerically. src_port and dst_port are
     * signed int, which holds the whole 0 to 65535 port range. limit_time (time, id, src_port,
     * dst_port) has index_time's column as its left prefix.
     */
    public static final String THREAT = "(\n" +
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
            ")";

    /**
     * Content columns: adds user and real_name, a type, file_name and file_type, a 10-character
     * direction and a behavior. Every list that has a user column also ends with user_mac and
     * place, the same pair of values that UserPlaceAdapterUtil.fillUserAndPlace sets. In MySQL, a
     * string longer than its varchar length fails the insert in strict SQL mode and is truncated
     * with a warning otherwise. So a direction value of 11 characters or more does not fit.
     */
    public static final String CONTENT = "(\n" +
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
            ")";

    /**
     * Email columns: the shared traffic columns plus profile, mail_proto and filter_type. sender
     * and receiver are each a single varchar(128), so all text stored in one of them, such as
     * several recipients joined together, must fit in 128 characters. There is no subject or
     * attachment column here; FIREWALL_AUDIT has those. The same time, id, src_port, dst_port
     * composite key backs limit_time.
     */
    public static final String EMAIL = "(\n" +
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
            ")";

    /**
     * URL columns: url is varchar(500), the widest string column type used in these lists and
     * matched only by url in FIREWALL_AUDIT. url_group, url_filter_type and host are each capped
     * at 64 characters, so a host name of 65 characters or more falls under the varchar overflow
     * rule. profile and security_policy are also 64 characters wide.
     */
    public static final String URL = "(\n" +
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
            ")";

    /**
     * Flow columns: this list has no action, security_policy or profile column. It adds the
     * interfaces iif and oif, and upflow and downflow as signed bigint, which holds counts up to
     * 9223372036854775807. sta_mac and ap_mac are varchar(128), separate from the trailing
     * user_mac. sta_type is char(16), which MySQL stores padded to 16 characters and by default
     * returns with trailing spaces removed.
     */
    public static final String FLOW = "(\n" +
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
            ")";

    /**
     * Operation columns, written on one line without backticks or line breaks. This list
     * identifies the actor as username varchar(255) rather than user, adds manage_ip and a
     * 255-character detail, and has no user_mac or place column. With no port columns, limit_time
     * covers only (time, id).
     */
    public static final String OPERATE = "(id bigint(20) NOT NULL AUTO_INCREMENT," +
            "device_ip varchar(64) DEFAULT NULL," +
            "module_name varchar(255) DEFAULT NULL," +
            "time bigint(20) DEFAULT NULL," +
            "level tinyint(2) DEFAULT NULL," +
            "username varchar(255) DEFAULT NULL," +
            "manage_ip varchar(255) DEFAULT NULL," +
            "detail varchar(255) DEFAULT NULL," +
            "PRIMARY KEY (id),KEY index_time (time) USING BTREE," +
            "KEY limit_time (time,id) USING BTREE)";

    /**
     * System columns: the smallest list, holding only the five shared columns plus a 255-character
     * detail. Here module_name is varchar(64), while most other lists use 255, so a longer module
     * name fits elsewhere but not in this table. Like OPERATE, it has a single-line form and a
     * limit_time on (time, id) only.
     */
    public static final String SYSTEM = "(id bigint(20) NOT NULL AUTO_INCREMENT," +
            "device_ip varchar(64) DEFAULT NULL," +
            "module_name varchar(64) DEFAULT NULL," +
            "time bigint(20) DEFAULT NULL," +
            "level tinyint(2) DEFAULT NULL," +
            "detail varchar(255) DEFAULT NULL," +
            "PRIMARY KEY (id),KEY index_time (time) USING BTREE,KEY limit_time (time,id) USING BTREE)";

    /**
     * Router audit columns: action is tinyint(2), a signed number from -128 to 127, while every
     * other list that has an action column stores it as varchar(64) text. user_ip is varchar(16),
     * which fits a dotted IPv4 address of up to 15 characters but not most IPv6 text. user_group,
     * app_type, app_name and website_group hold 30 characters, and website_url and detail hold
     * 128. There are no port columns, so limit_time is (time, id).
     */
    public static final String ROUTER_AUDIT = "(\n" +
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
            ")";

    /**
     * Policy columns: the same leading traffic columns as EMAIL, from user and real_name through
     * action. security_policy is widened to varchar(255), against 64 in THREAT, CONTENT, EMAIL and
     * URL. There is no profile column. The list ends with the usual user_mac and place.
     */
    public static final String POLICY = "(\n" +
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
            ")";
    /**
     * Firewall audit columns: the widest list. It uses audit_policy, audit_type and profile in
     * place of security_policy, and adds web, file, FTP, mail and account detail. Column order
     * differs from the other lists, with application after detail, which matters to any INSERT
     * that gives no column names. file_size and attachment_size are varchar(64), so they sort as
     * text: "9" sorts after "10". url is varchar(500), and the remaining strings are mostly 255
     * characters.
     */
    public static final String FIREWALL_AUDIT = "(\n" +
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
            ")";
}
