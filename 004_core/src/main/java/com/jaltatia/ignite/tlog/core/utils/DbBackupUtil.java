/*
 * Runs Windows batch scripts and the mysql client as child processes to back up tables and to
 * restore the tlog database from a SQL file. Every path is built by appending text directly to
 * appHome. A static block sets appHome and creates the backup/tmp, backup/auto and backup/large
 * folders when the class loads. Each method blocks until its child process ends, reports success
 * only for exit code 0, and destroys the process afterwards.
 */
package com.jaltatia.ignite.tlog.core.utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbBackupUtil {
	private static final Logger log = LoggerFactory.getLogger(DbBackupUtil.class);

	private static final String TABLES = "log_flow log_firewall_audit log_operate log_system log_policy log_router_audit "
			+ "log_tlog_system router_app_node user_info cfg_auth_device cfg_auto_backup cfg_block_rule cfg_device_auth_switch ";

	/**
	 * Install root taken from the app.home system property. Paths are made by plain concatenation,
	 * so it must end with a separator for files to land inside it.
	 */
	public static String appHome;

	static {
		// If app.home is not set this is null, the endsWith call throws, and the class fails to
		// initialize.
		appHome = System.getProperty("app.home");
		// A trailing dot is dropped, so "C:\tlog\." becomes "C:\tlog\" and can be concatenated
		// with "backup".
		if (appHome.endsWith(".")) {
			appHome = appHome.substring(0, appHome.length() - 1);
		}

		File tmpDir = new File(appHome + "backup" + File.separator + "tmp");
		if (!tmpDir.exists())
			tmpDir.mkdirs();

		File autoDir = new File(appHome + "backup" + File.separator + "auto");
		if (!autoDir.exists())
			autoDir.mkdirs();

		File largeDataDir = new File(appHome + "backup" + File.separator + "large");
		if (!largeDataDir.exists())
			largeDataDir.mkdirs();
	}

	/**
	 * 备份指定表中的全部数据(滑动窗口备份方式)
	 * 
	 * @param tableName
	 *            表名
	 * @return whether the script ran and exited with 0
	 */
	public static boolean backup(String sqlPath, String tableName) {
		// The script path and both arguments are quoted, and sqlPath is taken relative to appHome.
		String command = "\"" + appHome + "backup.bat\" \"" + tableName + "\" \"" + appHome + sqlPath + "\"";
		Process process = null;
		log.info(command);
		try {
			process = Runtime.getRuntime().exec(command);
			// Blocks the calling thread until the script exits; any non-zero code or any exception
			// gives false.
			return process.waitFor() == 0;
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		} finally {
			// Runs on every path, including normal exit, so no child process outlives the call.
			if (process != null)
				process.destroy();
		}
	}
	
	/**
	 * 备份指定表中的全部数据(分卷压缩备份方式)
	 * 
	 * @param tableName
	 *            表名
	 * @return whether the script ran and exited with 0
	 */
	public static boolean backupLargeData(String sqlPath, String tableName) {
		// Unlike backup, neither argument is quoted and sqlPath is passed as given, not prefixed
		// with appHome.
		String command = "\"" + appHome + "largebackup.bat\" " + tableName + " " + sqlPath;
		Process process = null;
		log.info(command);
		try {
			process = Runtime.getRuntime().exec(command);
			return process.waitFor() == 0;
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		} finally {
			if (process != null)
				process.destroy();
		}
	}

	/**
	 * 用指定的SQL文件覆盖数据库
	 * 
	 * @param sqlPath
	 *            SQL文件路径
	 * @return whether mysql ran and exited with 0
	 */
	public static boolean restore(String sqlPath) {
		String mysql = appHome + "mysql\\bin\\mysql";
		// This string is only logged; the process below is started without a shell.
		String command = mysql + " -uroot tlog <" + sqlPath;
		Process process = null;
		log.info(command);
		try {
			ProcessBuilder builder = new ProcessBuilder(mysql, "-uroot", "tlog");
			// Feeding the file to stdin stands in for the shell's "<" redirection, which
			// ProcessBuilder does not interpret.
			builder.redirectInput(new File(sqlPath));
			process = builder.start();
			return process.waitFor() == 0;
		} catch (Exception e) {
			log.error(e.getMessage());
			return false;
		} finally {
			if (process != null)
				process.destroy();
		}
	}
}
