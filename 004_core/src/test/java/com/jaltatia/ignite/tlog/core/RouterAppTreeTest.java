/*
 * Pushes six ROUTER_AUDIT logs and waits until all six rows are stored and six of this test's
 * RouterAppNode entries exist. The tree is checked as sorted "parent/name type" strings. Top-level
 * app types get type 1 and apps under them type 2, and a repeated app gives one node. A log
 * without appType adds no node, and a website log uses its websiteType as a type-3 child, ignoring
 * appName. NAMES keeps nodes from other tests out.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.dao.RouterAppNodeRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.RouterAppNode;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
class RouterAppTreeTest {

    @Autowired
    private RouterAppNodeRepository repository;

    private static final Set<String> NAMES = Set.of("即时通讯", "钉钉", "微信", "游戏", "网站访问", "新闻", "飞书");

    @Test
    void routerAuditLogsBuildTheAppTree() throws Exception {
        audit("即时通讯", "钉钉", null, "QQ");
        audit("即时通讯", "钉钉", null, "app");
        audit("即时通讯", "微信", null, "app");
        audit("网站访问", "ignored", "新闻", "siteGroup");
        audit(null, "飞书", null, "app");
        audit("游戏", null, null, "app");
        PushedLogs.await(() -> PushedLogs.count(TLog.LOG_TYPE.ROUTER_AUDIT, "device_ip = ?", "10.86.0.1") == 6);
        PushedLogs.await(() -> tree().size() == 6);

        assertEquals(Arrays.asList("即时通讯 1", "即时通讯/微信 2", "即时通讯/钉钉 2", "游戏 1", "网站访问 1",
                "网站访问/新闻 3"), tree());
        // The stored detail is a prefix plus websiteUrl, not the "raw" text pushed.
        assertEquals("访问新闻网站 http://news.example/",
                PushedLogs.select(TLog.LOG_TYPE.ROUTER_AUDIT, "detail", String.class, "website_group = ?", "新闻"));
    }

    /** Nodes of this test as parent/name type, sorted. */
    private List<String> tree() {
        List<RouterAppNode> nodes = repository.findAll();
        // The parent is found by id among all nodes; a node without one gets no prefix.
        return nodes.stream().filter(n -> NAMES.contains(n.getNodeName()))
                .map(n -> nodes.stream().filter(p -> p.getId().equals(n.getParentId())).map(p -> p.getNodeName() + "/")
                        .findFirst().orElse("") + n.getNodeName() + " " + n.getType())
                .sorted().collect(Collectors.toList());
    }

    private static void audit(String appType, String appName, String websiteGroup, String auditType) {
        PushedLogs.push(TLog.LOG_TYPE.ROUTER_AUDIT, "10.86.0.1", 6, 1_000_000_600L, "raw", "appType", appType, "appName", appName,
                "websiteType", websiteGroup, "websiteUrl", "http://news.example/", "AuditType", auditType, "userIp", "10.86.0.9");
    }
}
