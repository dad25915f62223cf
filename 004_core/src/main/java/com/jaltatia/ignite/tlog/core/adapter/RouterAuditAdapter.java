/*
 * Fills a RouterAuditLog that the caller supplies, from a ROUTER_AUDIT log, and derives the action
 * code and a readable detail line from the audit type. It then hands the entity to a background
 * thread, which records the app type and its app or website group as a two-level tree in
 * RouterAppNodeRepository. get returns without waiting for that update, and the single-thread
 * executor runs updates one at a time in submission order.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.Constants.RouterAuditConst;
import com.jaltatia.ignite.tlog.core.LogAdapter;
import com.jaltatia.ignite.tlog.core.SpringContextHolder;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.dao.RouterAppNodeRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.RouterAppNode;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.DependsOn;

/**
 * Asks Spring to create springContextHolder first, since the field initializer below reads a bean
 * through it when this object is built.
 */
@DependsOn("springContextHolder")
public class RouterAuditAdapter<T extends RouterAuditLog> implements LogAdapter<T> {

    /**
     * Looked up once, at construction, not on each call.
     */
    private RouterAppNodeRepository appNodeRepository = SpringContextHolder.getBean(RouterAppNodeRepository.class);
    private ExecutorService service = Executors.newSingleThreadExecutor();

    @Override
    public T get(TLog tLog, T entity) throws Exception {

        if (!TLog.LOG_TYPE.ROUTER_AUDIT.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        }

        Map<String, String> extend = tLog.getExtend();
        entity.setDeviceIp(tLog.getDeviceIp());
        entity.setModuleName(tLog.getModuleName());
        entity.setLevel(tLog.getLevel());
        entity.setTime((int) tLog.getTime());
        entity.setUserGroup(extend.get("userGroup"));
        entity.setUserIp(extend.get("userIp"));
        entity.setAppType(extend.get("appType"));
        entity.setAppName(extend.get("appName"));
        entity.setWebsiteGroup(extend.get("websiteType"));
        entity.setWebsiteUrl(extend.get("websiteUrl"));
        // Only the exact text 被阻止 maps to 0; anything else, including a missing action, maps to 1.
        entity.setAction(getActionVal(extend.get("action")));

        String auditType = extend.get("AuditType");
        String detail = tLog.getDetail();
        // An unknown or absent AuditType keeps the TLog detail. "QQ" reads appAccount from the
        // map, and the other cases reuse values just set on the entity.
        if ("QQ".equals(auditType)) {
            detail = "使用 腾讯QQ, 账号:"+extend.get("appAccount");
        } else if ("app".equals(auditType)) {
            detail = "使用 "+entity.getAppName();
        } else if ("site".equals(auditType)) {
            detail = "访问 "+entity.getWebsiteUrl();
        } else if ("siteGroup".equals(auditType)) {
            detail = "访问"+entity.getWebsiteGroup()+"网站 "+entity.getWebsiteUrl();
        }
        entity.setDetail(detail);

        // The same entity object is handed to the task, which reads its fields later on the worker
        // thread.
        service.submit(() -> {
            updateAppList(entity);
        });
        return entity;
    }

    /**
     * Finds or creates the root node for the app type (parentId 0). It then adds one child: the
     * website group when appType is 网站访问, or the app name otherwise. A null app type skips
     * everything, and a null child name leaves only the root.
     */
    private synchronized void updateAppList(final RouterAuditLog log) {
        String appType = log.getAppType();
        String appName = log.getAppName();
        String websiteGroup = log.getWebsiteGroup();
        if (appType == null) return;
        RouterAppNode node = appNodeRepository.findFirstByNodeNameAndParentId(appType, 0);
        if (node == null) {
            node = new RouterAppNode();
            node.setNodeName(appType);
            node.setParentId(0);
            node.setType(RouterAuditConst.NODE_APP_TYPE);
            // Reassigned to the saved result so that node.getId() below holds the stored id.
            node = appNodeRepository.save(node);
        }

        RouterAppNode childNode = new RouterAppNode();
        if ("网站访问".equals(appType)) {
            if (websiteGroup != null) {
                childNode.setNodeName(websiteGroup);
                childNode.setType(RouterAuditConst.NODE_WEBSITE_GROUP);
            }
        } else {
            if (appName != null) {
                childNode.setNodeName(appName);
                childNode.setType(RouterAuditConst.NODE_APP);
            }
        }
        if (childNode.getNodeName() != null) {
            RouterAppNode firstByNodeName = appNodeRepository.findFirstByNodeNameAndParentId(childNode.getNodeName(), node.getId());
            // A child with this name already under the root means nothing is saved, so repeated
            // logs add no duplicates.
            if (firstByNodeName != null) return;
            childNode.setParentId(node.getId());
            appNodeRepository.save(childNode);
        }

    }

    private int getActionVal(final String action) {
        if ("被阻止".equals(action)) return 0;
        return 1;
    }
}
