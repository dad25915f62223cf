/*
 * A SYSTEM log whose detail names a user, MAC and place must create one UserOnline row and a cache
 * entry for that MAC. Later POLICY logs carrying that MAC then get user and place filled in unless
 * they bring their own. A new login for the same MAC replaces the row and the cache entry. The
 * second test writes a row directly and expects the cache to load it on a miss.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.dao.UserOnlineRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.SystemLogInfo;
import com.jaltatia.ignite.tlog.core.domain.bean.UserOnline;
import com.jaltatia.ignite.tlog.core.service.UserMacCacheService;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
class OnlineUserTest {

    private static final String MAC = "aa:bb:cc:85:00:01";

    @Autowired
    private UserOnlineRepository repository;

    @Autowired
    private UserMacCacheService cacheService;

    @Test
    void anAuthenticationLogNamesTheUserOfLaterLogsByMac() throws Exception {
        // The "SMS:" prefix is cut, so the stored user is "alice".
        login("SMS:alice", MAC, "Library-3");
        PushedLogs.await(() -> repository.findFirstByUserMac(MAC).isPresent());
        UserOnline online = repository.findFirstByUserMac(MAC).get();
        assertEquals("alice Library-3", online.getUser() + " " + online.getPlace());
        assertEquals(Optional.of(new SystemLogInfo("alice", "Library-3")), cacheService.getCache().get(MAC));

        // Four policies: no user or site takes both from the cache. User "---" with site Gate
        // keeps the cached user but takes Gate. User bob with an empty site keeps the cached
        // place. An unknown MAC gets neither.
        policy("guest-web", MAC, null, null);
        policy("guest-gate", MAC, "---", "Gate");
        policy("staff-web", MAC, "bob", "");
        policy("other-web", "aa:bb:cc:85:00:99", null, null);
        // All four rows must be stored before reading, since the single-row select throws on a
        // missing row.
        PushedLogs.await(() -> PushedLogs.count(TLog.LOG_TYPE.POLICY, "device_ip = ?", "10.85.0.1") == 4);
        assertEquals("alice Library-3", userAndPlace("guest-web"));
        assertEquals("alice Gate", userAndPlace("guest-gate"));
        assertEquals("bob Library-3", userAndPlace("staff-web"));
        // concat_ws skips NULLs, so a row with neither user nor place reads as "".
        assertEquals("", userAndPlace("other-web"));

        // a new login of the same MAC replaces the row, prefixes are cut
        login("VIP:carol", MAC, "Hall");
        PushedLogs.await(() -> "carol".equals(repository.findFirstByUserMac(MAC).get().getUser()));
        // The second login must leave exactly one row for the MAC.
        assertEquals(1, repository.findAll().stream().filter(u -> MAC.equals(u.getUserMac())).count());
        assertEquals(Optional.of(new SystemLogInfo("carol", "Hall")), cacheService.getCache().get(MAC));
    }

    @Test
    void aMacNotCachedIsLoadedFromTheTable() throws Exception {
        repository.save(new UserOnline(null, "dave", "aa:bb:cc:85:00:02", "Lab", 1));
        assertEquals(Optional.of(new SystemLogInfo("dave", "Lab")), cacheService.getCache().get("aa:bb:cc:85:00:02"));
        // An unknown MAC yields Optional.empty rather than null.
        assertEquals(Optional.empty(), cacheService.getCache().get("aa:bb:cc:85:00:03"));
    }

    private static void login(String user, String mac, String place) {
        // The user, MAC and place are embedded in the detail text; the assertions above show that
        // all three are read back from it.
        PushedLogs.push(TLog.LOG_TYPE.SYSTEM, "10.85.0.1", 6, 1_000_000_500L,
                "用户" + user + "(MAC " + mac + ")(场所" + place + ")通过短信认证方式认证成功");
    }

    private static void policy(String policy, String mac, String user, String site) {
        PushedLogs.push(TLog.LOG_TYPE.POLICY, "10.85.0.1", 6, 1_000_000_500L, null, "srcip", "10.85.0.9", "dstip", "10.85.9.9",
                "srcport", "1", "dstport", "2", "securitypolicy", policy, "mac", mac, "user", user, "site", site);
    }

    private static String userAndPlace(String policy) {
        // Policy names are distinct within this test, so each select matches a single row, as
        // queryForObject requires.
        return PushedLogs.select(TLog.LOG_TYPE.POLICY, "concat_ws(' ', user, place)", String.class, "security_policy = ?", policy);
    }
}
