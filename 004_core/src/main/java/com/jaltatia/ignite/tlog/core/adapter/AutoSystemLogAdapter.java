/*
 * Turns a SYSTEM log into a SystemLogJdbc entity that copies the header fields and the full detail
 * text. It then tries to read a user, a MAC and a place out of the detail text. When that parse
 * works, the MAC is mapped to the user and place in the UserMacCacheService cache, and the same
 * values are upserted into the online_user_mac table. The entity is filled before the parse, so a
 * detail that does not match still gives a complete entity.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.SystemLogJdbc;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;
import com.jaltatia.ignite.tlog.core.domain.bean.SystemLogInfo;
import com.jaltatia.ignite.tlog.core.service.UserMacCacheService;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoSystemLogAdapter implements AutoLogAdapter<SystemLogJdbc> {

    private static final Logger log = LoggerFactory.getLogger(AutoSystemLogAdapter.class);

    /**
     * Only its cache is touched, keyed by the MAC text.
     */
    private UserMacCacheService userMacCacheService;

    public AutoSystemLogAdapter(UserMacCacheService userMacCacheService) {
        this.userMacCacheService = userMacCacheService;
    }



    /**
     * At most one of these prefixes is cut from the front of the parsed user name: the first that
     * matches in the if-chain below.
     */
    public static final String ONE_KEY_PREFIX = "OneKey:";

    public static final String SMS_PREFIX = "SMS:";

    public static final String QR_PREFIX = "QR:";

    public static final String LDAP_PREFIX = "LDAP:";

    public static final String VIP_PREFIX = "VIP:";

    public static final String PROXY_PREFIX = "PROXY:";


    /**
     * Group 1 is the user text after 用户. Group 2 is everything after "(MAC" up to the next ")",
     * kept as is apart from trimming. matches() requires the whole detail to fit the pattern.
     */
    private static final String PATTERN = "用户(.*?)\\(MAC(.*?)\\).*?通过(.*?)认证方式认证成功.*";

    /**
     * Eight slots are filled in order: table, then user, mac, place and time for the insert, then
     * user, place and time again for the duplicate-key update. The update clause never rewrites
     * mac.
     */
    private static final String SQL = "insert into %s (user, user_mac, place, update_time) values ('%s', '%s', '%s', %d) on duplicate key update user='%s',place='%s',update_time=%d";

    @Override
    public SystemLogJdbc get(TLog tLog) throws Exception {
        if (!TLog.LOG_TYPE.SYSTEM.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

        SystemLogJdbc entity = new SystemLogJdbc();
        entity.setDeviceIp(tLog.getDeviceIp());
        entity.setModuleName(tLog.getModuleName());
        entity.setLevel(tLog.getLevel());
        entity.setTime((int) tLog.getTime());
        entity.setDetail(tLog.getDetail());
        // Runs after the entity is filled, and its outcome does not change the entity. Errors
        // while matching or parsing are caught inside it.
        parserSystemLog(tLog.getDetail());
        return entity;
    }

    /**
     * 拿出业务需要的字段并写入 DB
     */
    private void parserSystemLog(final String detail) {

        String user = null;
        String mac = null;
        String place = null;
        try {
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(detail);
            // A detail that does not fit the pattern is skipped silently: no cache entry and no DB
            // write.
            if (!matcher.matches()) return;
            user = matcher.group(1).trim();
            if (user.startsWith(ONE_KEY_PREFIX)) {
                user = user.substring(ONE_KEY_PREFIX.length());
            } else if (user.startsWith(SMS_PREFIX) || user.startsWith(VIP_PREFIX)) {
                // SMS: and VIP: are both four characters, so one length serves both prefixes.
                user = user.substring(SMS_PREFIX.length());
            } else if (user.startsWith(QR_PREFIX)) {
                user = user.substring(QR_PREFIX.length());
            } else if (user.startsWith(LDAP_PREFIX)) {
                user = user.substring(LDAP_PREFIX.length());
            } else if (user.startsWith(PROXY_PREFIX)) {
                user = user.substring(PROXY_PREFIX.length());
            }

            mac = matcher.group(2).trim();
            // "场所" is two characters, hence +2. Place is the text after it up to the first ")", so
            // "场所 Lobby) x" gives "Lobby".
            int siteIndex = detail.indexOf("场所");
            if (siteIndex != -1) {
                String content = detail.substring(siteIndex + 2);
                String[] contentArray = content.split("\\)");
                place = contentArray[0].trim();
            } else {
                // Place stays null, and the cache entry and row are still written.
                log.warn("don't get place field from system log.");
            }

            Optional<SystemLogInfo> systemLogInfo = Optional.of(new SystemLogInfo(user, place));
            userMacCacheService.getCache().put(mac, systemLogInfo);

        } catch (Exception e) {
            log.error("parse system log with regexp error", e);
            return;
        }
        int time = TimeUtils.currentTimeSecond();
        // Each value is escaped before it is quoted. A null place reaches String.format as null
        // and is stored as the quoted text null.
        String insertSql = String.format(SQL, "online_user_mac", escapeSql(user), escapeSql(mac), escapeSql(place), time,
                escapeSql(user), escapeSql(place), time);
        DbConnectUtils.executeUpdate(insertSql);


    }

    // Escapes a value taken from the log text before it is placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes and single quotes are each doubled, so O'Neil becomes O''Neil. A null value
        // passes through unchanged.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
