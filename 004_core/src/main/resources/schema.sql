-- The tables of the tlog service, created when missing at every start (spring.sql.init).
CREATE TABLE IF NOT EXISTS `log_flow` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(255) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `user` varchar(64) DEFAULT NULL,
  `real_name` varchar(64) DEFAULT NULL,
  `src_zone` varchar(255) DEFAULT NULL,
  `dst_zone` varchar(255) DEFAULT NULL,
  `src_ip` varchar(255) DEFAULT NULL,
  `dst_ip` varchar(255) DEFAULT NULL,
  `src_port` int(10) DEFAULT NULL,
  `dst_port` int(10) DEFAULT NULL,
  `protocol` varchar(64) DEFAULT NULL,
  `application` varchar(64) DEFAULT NULL,
  `iif` varchar(64) DEFAULT NULL,
  `oif` varchar(64) DEFAULT NULL,
  `upflow` bigint(20) DEFAULT NULL,
  `downflow` bigint(20) DEFAULT NULL,
  `sta_mac` varchar(128) DEFAULT NULL,
  `ap_mac` varchar(128) DEFAULT NULL,
  `sta_type` char(16) DEFAULT NULL,
  `project_id` varchar(128) DEFAULT NULL,
  `user_mac` varchar(255) DEFAULT NULL,
  `place` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_operate` (id bigint(20) NOT NULL AUTO_INCREMENT,device_ip varchar(64) DEFAULT NULL,module_name varchar(255) DEFAULT NULL,time bigint(20) DEFAULT NULL,level tinyint(2) DEFAULT NULL,username varchar(255) DEFAULT NULL,manage_ip varchar(255) DEFAULT NULL,detail varchar(255) DEFAULT NULL,PRIMARY KEY (id),KEY index_time (time) USING BTREE,KEY limit_time (time,id) USING BTREE);

CREATE TABLE IF NOT EXISTS `log_policy` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(255) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `user` varchar(64) DEFAULT NULL,
  `real_name` varchar(64) DEFAULT NULL,
  `src_zone` varchar(255) DEFAULT NULL,
  `dst_zone` varchar(255) DEFAULT NULL,
  `src_ip` varchar(255) DEFAULT NULL,
  `dst_ip` varchar(255) DEFAULT NULL,
  `src_port` int(10) DEFAULT NULL,
  `dst_port` int(10) DEFAULT NULL,
  `protocol` varchar(64) DEFAULT NULL,
  `application` varchar(64) DEFAULT NULL,
  `action` varchar(64) DEFAULT NULL,
  `security_policy` varchar(255) DEFAULT NULL,
  `user_mac` varchar(255) DEFAULT NULL,
  `place` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_router_audit` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(64) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `user_group` varchar(30) DEFAULT NULL,
  `user_ip` varchar(16) DEFAULT NULL,
  `user` varchar(64) DEFAULT NULL,
  `real_name` varchar(64) DEFAULT NULL,
  `app_type` varchar(30) DEFAULT NULL,
  `app_name` varchar(30) DEFAULT NULL,
  `website_group` varchar(30) DEFAULT NULL,
  `website_url` varchar(128) DEFAULT NULL,
  `action` tinyint(2) DEFAULT NULL,
  `detail` varchar(128) DEFAULT NULL,
  `user_mac` varchar(255) DEFAULT NULL,
  `place` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_system` (id bigint(20) NOT NULL AUTO_INCREMENT,device_ip varchar(64) DEFAULT NULL,module_name varchar(64) DEFAULT NULL,time bigint(20) DEFAULT NULL,level tinyint(2) DEFAULT NULL,detail varchar(255) DEFAULT NULL,PRIMARY KEY (id),KEY index_time (time) USING BTREE,KEY limit_time (time,id) USING BTREE);

CREATE TABLE IF NOT EXISTS `log_firewall_audit` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(255) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `user` varchar(64) DEFAULT NULL,
  `real_name` varchar(64) DEFAULT NULL,
  `type` varchar(64) DEFAULT NULL,
  `src_zone` varchar(255) DEFAULT NULL,
  `dst_zone` varchar(255) DEFAULT NULL,
  `src_ip` varchar(255) DEFAULT NULL,
  `dst_ip` varchar(255) DEFAULT NULL,
  `src_port` int(10) DEFAULT NULL,
  `dst_port` int(10) DEFAULT NULL,
  `protocol` varchar(64) DEFAULT NULL,
  `action` varchar(64) DEFAULT NULL,
  `audit_policy` varchar(255) DEFAULT NULL,
  `profile` varchar(255) DEFAULT NULL,
  `audit_type` varchar(255) DEFAULT NULL,
  `detail` varchar(255) DEFAULT NULL,
  `application` varchar(255) DEFAULT NULL,
  `url` varchar(500) DEFAULT NULL,
  `host` varchar(255) DEFAULT NULL,
  `title` varchar(255) DEFAULT NULL,
  `file_name` varchar(255) DEFAULT NULL,
  `file_size` varchar(64) DEFAULT NULL,
  `direction` varchar(64) DEFAULT NULL,
  `ftp_cmd` varchar(255) DEFAULT NULL,
  `sender` varchar(255) DEFAULT NULL,
  `receiver` varchar(255) DEFAULT NULL,
  `subject` varchar(255) DEFAULT NULL,
  `attachment_name` varchar(255) DEFAULT NULL,
  `attachment_size` varchar(64) DEFAULT NULL,
  `account` varchar(64) DEFAULT NULL,
  `user_mac` varchar(255) DEFAULT NULL,
  `place` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_threat` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(255) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `threat_type` varchar(64) DEFAULT NULL,
  `src_zone` varchar(255) DEFAULT NULL,
  `dst_zone` varchar(255) DEFAULT NULL,
  `src_ip` varchar(255) DEFAULT NULL,
  `dst_ip` varchar(255) DEFAULT NULL,
  `src_port` int(10) DEFAULT NULL,
  `dst_port` int(10) DEFAULT NULL,
  `protocol` varchar(64) DEFAULT NULL,
  `application` varchar(64) DEFAULT NULL,
  `action` varchar(64) DEFAULT NULL,
  `security_policy` varchar(64) DEFAULT NULL,
  `threat_name` varchar(64) DEFAULT NULL,
  `threat_id` varchar(64) DEFAULT NULL,
  `risk` varchar(10) DEFAULT NULL,
  `threat_num` int(10) DEFAULT NULL,
  `ips_profile` varchar(64) DEFAULT NULL,
  `severity` varchar(10) DEFAULT NULL,
  `os` varchar(64) DEFAULT NULL,
  `ips_type` varchar(64) DEFAULT NULL,
  `access_content` varchar(255) DEFAULT NULL,
  `av_profile` varchar(64) DEFAULT NULL,
  `file_name` varchar(255) DEFAULT NULL,
  `file_type` varchar(64) DEFAULT NULL,
  `hash` varchar(64) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_content` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(255) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `user` varchar(64) DEFAULT NULL,
  `real_name` varchar(64) DEFAULT NULL,
  `type` varchar(64) DEFAULT NULL,
  `file_name` varchar(255) DEFAULT NULL,
  `file_type` varchar(64) DEFAULT NULL,
  `src_zone` varchar(255) DEFAULT NULL,
  `dst_zone` varchar(255) DEFAULT NULL,
  `src_ip` varchar(255) DEFAULT NULL,
  `dst_ip` varchar(255) DEFAULT NULL,
  `src_port` int(10) DEFAULT NULL,
  `dst_port` int(10) DEFAULT NULL,
  `protocol` varchar(64) DEFAULT NULL,
  `application` varchar(64) DEFAULT NULL,
  `action` varchar(64) DEFAULT NULL,
  `security_policy` varchar(64) DEFAULT NULL,
  `profile` varchar(64) DEFAULT NULL,
  `direction` varchar(10) DEFAULT NULL,
  `behavior` varchar(64) DEFAULT NULL,
  `user_mac` varchar(255) DEFAULT NULL,
  `place` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_email` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(255) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `user` varchar(64) DEFAULT NULL,
  `real_name` varchar(64) DEFAULT NULL,
  `src_zone` varchar(255) DEFAULT NULL,
  `dst_zone` varchar(255) DEFAULT NULL,
  `src_ip` varchar(255) DEFAULT NULL,
  `dst_ip` varchar(255) DEFAULT NULL,
  `src_port` int(10) DEFAULT NULL,
  `dst_port` int(10) DEFAULT NULL,
  `protocol` varchar(64) DEFAULT NULL,
  `application` varchar(64) DEFAULT NULL,
  `action` varchar(64) DEFAULT NULL,
  `security_policy` varchar(64) DEFAULT NULL,
  `profile` varchar(64) DEFAULT NULL,
  `mail_proto` varchar(64) DEFAULT NULL,
  `filter_type` varchar(64) DEFAULT NULL,
  `receiver` varchar(128) DEFAULT NULL,
  `sender` varchar(128) DEFAULT NULL,
  `user_mac` varchar(255) DEFAULT NULL,
  `place` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_url` (
  `id` bigint(20) NOT NULL AUTO_INCREMENT,
  `device_ip` varchar(64) DEFAULT NULL,
  `module_name` varchar(255) DEFAULT NULL,
  `time` bigint(20) DEFAULT NULL,
  `level` tinyint(2) DEFAULT NULL,
  `user` varchar(64) DEFAULT NULL,
  `real_name` varchar(64) DEFAULT NULL,
  `url` varchar(500) DEFAULT NULL,
  `url_group` varchar(64) DEFAULT NULL,
  `url_filter_type` varchar(64) DEFAULT NULL,
  `src_zone` varchar(255) DEFAULT NULL,
  `dst_zone` varchar(255) DEFAULT NULL,
  `src_ip` varchar(255) DEFAULT NULL,
  `dst_ip` varchar(255) DEFAULT NULL,
  `src_port` int(10) DEFAULT NULL,
  `dst_port` int(10) DEFAULT NULL,
  `protocol` varchar(64) DEFAULT NULL,
  `application` varchar(64) DEFAULT NULL,
  `action` varchar(64) DEFAULT NULL,
  `security_policy` varchar(64) DEFAULT NULL,
  `profile` varchar(64) DEFAULT NULL,
  `host` varchar(64) DEFAULT NULL,
  `user_mac` varchar(255) DEFAULT NULL,
  `place` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `index_time` (`time`) USING BTREE,
  KEY `limit_time` (`time`,`id`,`src_port`,`dst_port`) USING BTREE
);

CREATE TABLE IF NOT EXISTS `log_flow2` LIKE `log_flow`;
CREATE TABLE IF NOT EXISTS `log_flow3` LIKE `log_flow`;
CREATE TABLE IF NOT EXISTS `log_policy2` LIKE `log_policy`;
CREATE TABLE IF NOT EXISTS `log_policy3` LIKE `log_policy`;
CREATE TABLE IF NOT EXISTS `log_operate2` LIKE `log_operate`;
CREATE TABLE IF NOT EXISTS `log_operate3` LIKE `log_operate`;
CREATE TABLE IF NOT EXISTS `log_system2` LIKE `log_system`;
CREATE TABLE IF NOT EXISTS `log_system3` LIKE `log_system`;
CREATE TABLE IF NOT EXISTS `log_firewall_audit2` LIKE `log_firewall_audit`;
CREATE TABLE IF NOT EXISTS `log_firewall_audit3` LIKE `log_firewall_audit`;
CREATE TABLE IF NOT EXISTS `log_router_audit2` LIKE `log_router_audit`;
CREATE TABLE IF NOT EXISTS `log_router_audit3` LIKE `log_router_audit`;

CREATE TABLE IF NOT EXISTS cfg_auth_device (id integer not null auto_increment, device_ip varchar(255), device_name varchar(255), primary key (id));
CREATE TABLE IF NOT EXISTS cfg_auto_backup (id integer not null auto_increment, backup_interval integer, backup_switch integer, is_clean integer, is_store_file_clean integer, store_path varchar(255), store_time integer, primary key (id));
CREATE TABLE IF NOT EXISTS cfg_block_rule (id integer not null auto_increment, keyword varchar(255), level integer, type varchar(255), primary key (id));
CREATE TABLE IF NOT EXISTS cfg_device_auth_switch (id integer not null auto_increment, device_auth_switch integer, primary key (id));
CREATE TABLE IF NOT EXISTS log_tlog_system (id bigint not null auto_increment, content varchar(255), time integer, type integer, user varchar(255), primary key (id));
CREATE TABLE IF NOT EXISTS online_user_mac (id bigint not null auto_increment, place varchar(255), update_time integer, user varchar(255), user_mac varchar(255), primary key (id), unique key uk_user_mac (user_mac));
CREATE TABLE IF NOT EXISTS router_app_node (id integer not null auto_increment, node_name varchar(255), parent_id integer, type integer, primary key (id));
CREATE TABLE IF NOT EXISTS stats_device (id integer not null auto_increment, device_ip varchar(255), update_time integer, primary key (id));
CREATE TABLE IF NOT EXISTS stats_dst_ip_flow (id bigint not null auto_increment, ip varchar(255), time integer, total_downflow bigint, total_upflow bigint, type varchar(255), primary key (id));
CREATE TABLE IF NOT EXISTS stats_half_hour_flow (id bigint not null auto_increment, ip varchar(255), time integer, total_downflow bigint, total_upflow bigint, type varchar(255), primary key (id));
CREATE TABLE IF NOT EXISTS stats_hours_flow (id bigint not null auto_increment, ip varchar(255), time integer, total_downflow bigint, total_upflow bigint, type varchar(255), primary key (id));
CREATE TABLE IF NOT EXISTS stats_log_level (id bigint not null auto_increment, level_1 integer, level_2 integer, level_7 integer, device_ip varchar(255), level_0 integer, level_3 integer, level_6 integer, level_5 integer, total integer, ts integer, level_4 integer, primary key (id));
CREATE TABLE IF NOT EXISTS stats_log_type (id bigint not null auto_increment, content_log_count integer, device_ip varchar(255), email_log_count integer, firewall_audit_log_count integer, flow_log_count integer, operate_log_count integer, policy_log_count integer, router_audit_log_count integer, system_log_count integer, threat_log_count integer, ts integer, url_log_count integer, primary key (id));
CREATE TABLE IF NOT EXISTS stats_policy (id bigint not null auto_increment, device_ip varchar(255), ts integer, primary key (id));
CREATE TABLE IF NOT EXISTS stats_quarter_day_flow (id bigint not null auto_increment, ip varchar(255), time integer, total_downflow bigint, total_upflow bigint, type varchar(255), primary key (id));
CREATE TABLE IF NOT EXISTS table_info (id bigint not null auto_increment, end_time integer, name varchar(255), start_time integer, type integer, primary key (id));
