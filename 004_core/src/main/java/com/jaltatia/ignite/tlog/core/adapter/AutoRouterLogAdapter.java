/*
 * Spring component that converts router-audit TLogs into RouterLogJdbc rows. As a side effect, it
 * keeps a two-level tree of application nodes in RouterAppNodeRepository. get fills the entity and
 * builds a readable detail from the audit type. It then hands the entity to a single-thread
 * executor that runs updateAppList, while get itself goes on to user and place enrichment. destroy
 * shuts the executor down when the bean is destroyed.
 */
package com.jaltatia.ignite.tlog.core.adapter;

import com.jaltatia.ignite.tlog.core.Constants.RouterAuditConst;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.RouterLogJdbc;
import com.jaltatia.ignite.tlog.core.dao.RouterAppNodeRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.RouterAppNode;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Router 类型日志适配器 实现
 */
@Component
public class AutoRouterLogAdapter implements AutoLogAdapter<RouterLogJdbc> {
    private static final Logger log = LoggerFactory.getLogger(AutoRouterLogAdapter.class);

    @Autowired
    private RouterAppNodeRepository appNodeRepository;

    @Autowired
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    /**
     * One worker thread per bean, so node updates run one at a time, in submission order, off the
     * caller's thread.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    @PreDestroy
    public void destroy() {
        // shutdown stops new submissions but lets node updates already queued finish.
        service.shutdown();
    }

    @Override
    public RouterLogJdbc get(TLog tLog) throws Exception {
        if (!TLog.LOG_TYPE.ROUTER_AUDIT.equals(tLog.getLogType())) {
            throw new Exception("[ADAPTER] Log type not MATCH.");
        } else {
            RouterLogJdbc entity = new RouterLogJdbc();
            Map<String, String> extend = tLog.getExtend();

            entity.setDeviceIp(tLog.getDeviceIp());
            entity.setModuleName(tLog.getModuleName());
            entity.setLevel(tLog.getLevel());
            entity.setTime((int) tLog.getTime());

            // Router logs use camelCase extend keys (userIp, appType, AuditType) rather than the
            // lowercase keys of the other adapters.
            entity.setUserGroup(extend.get("userGroup"));
            entity.setUserIp(extend.get("userIp"));
            entity.setAppType(extend.get("appType"));
            entity.setAppName(extend.get("appName"));
            // The website group is read from the key websiteType.
            entity.setWebsiteGroup(extend.get("websiteType"));
            entity.setWebsiteUrl(extend.get("websiteUrl"));
            entity.setAction(getActionVal(extend.get("action")));
            String auditType = extend.get("AuditType");
            String detail = tLog.getDetail();
            // The detail is rebuilt for four audit types (QQ account use, app use, site visit,
            // site-group visit) from fields set just above. Any other or missing AuditType keeps
            // the TLog's own detail.
            if ("QQ".equals(auditType)) {
                detail = "使用 腾讯QQ, 账号:" + extend.get("appAccount");
            } else if ("app".equals(auditType)) {
                detail = "使用 " + entity.getAppName();
            } else if ("site".equals(auditType)) {
                detail = "访问 " + entity.getWebsiteUrl();
            } else if ("siteGroup".equals(auditType)) {
                detail = "访问" + entity.getWebsiteGroup() + "网站 " + entity.getWebsiteUrl();
            }
            entity.setDetail(detail);

            entity.setUserMac(extend.get("mac"));
            entity.setPlace(extend.get("site"));

            //  异步更新应用节点列表
            service.submit(() -> updateAppList(entity));

            // The submitted task and this call share the same entity; the app type, app name and
            // website group that the task reads are all set before submission.
            userPlaceAdapterUtil.fillUserAndPlace(entity, extend);
            return entity;
        }
    }

    /**
     * Adds missing nodes to the tree. The first level is a node named after appType with parentId
     * 0. Under it goes a child named after the website group when appType is 网站访问 (website
     * access), or after the app name otherwise. Each level is looked up by name and parent id
     * before saving, so repeated logs create no duplicates. A null appType, or a null child name,
     * stops at that level. synchronized serialises calls on this instance.
     */
    private synchronized void updateAppList(RouterLogJdbc routerLog) {

        String appType = routerLog.getAppType();
        String appName = routerLog.getAppName();
        String websiteGroup = routerLog.getWebsiteGroup();
        if (appType == null)
            return;

        //  处理一级节点
        RouterAppNode node = appNodeRepository.findFirstByNodeNameAndParentId(appType, 0);

        if (node == null) {

            node = new RouterAppNode();
            node.setNodeName(appType);
            node.setParentId(0);
            node.setType(RouterAuditConst.NODE_APP_TYPE);

            // save's return value replaces node, so its id can serve as the child's parentId
            // below.
            node = appNodeRepository.save(node);
        }

        //  处理二级节点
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

            if (firstByNodeName != null)
                return;

            childNode.setParentId(node.getId());

            appNodeRepository.save(childNode);
        }
    }

    /**
     * "被阻止" (blocked) maps to 0; every other value, including null, maps to 1.
     */
    private int getActionVal(String action) {
        if ("被阻止".equals(action)) {
            return 0;
        }
        return 1;
    }
}
