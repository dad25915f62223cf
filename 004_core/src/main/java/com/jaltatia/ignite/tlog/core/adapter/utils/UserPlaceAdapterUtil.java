/*
 * Fills in a log entity's missing user and place from the SystemLogInfo cached under the log's mac
 * address. fillUserAndPlace reads "mac" from the extend map and looks it up in the
 * UserMacCacheService cache. It then replaces the user only when isUpdateUser allows it, and sets
 * place only when the log's "site" value is empty. When no cache entry is present, the entity is
 * not touched.
 */
package com.jaltatia.ignite.tlog.core.adapter.utils;

import com.jaltatia.ignite.tlog.core.autotables.dao.model.UserPlaceRw;
import com.jaltatia.ignite.tlog.core.domain.bean.SystemLogInfo;
import com.jaltatia.ignite.tlog.core.service.UserMacCacheService;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserPlaceAdapterUtil {

    private static final Logger log = LoggerFactory.getLogger(UserPlaceAdapterUtil.class);

    private static final String USER = "user";

    private static final String USER_NULL = "---";

    private static final String PLACE = "site";

    @Autowired
    private UserMacCacheService userMacCacheService;

    /**
     * Fills user and place of the entity from the cached system log info of the mac in extend.
     *
     * @param entity entity to fill.
     * @param extend extend fields of the log.
     */
    public void fillUserAndPlace(UserPlaceRw entity, Map<String, String> extend) {
        Optional<SystemLogInfo> systemLogInfo = Optional.empty();
        try {
            // Any failure here is logged, including a null extend map, and leaves the Optional
            // empty, so the method returns without changing the entity.
            systemLogInfo = userMacCacheService.getCache().get(extend.get("mac"));
        } catch (Exception e) {
            log.error("get user and place from mac error.", e);
        }


        if (systemLogInfo.isPresent()) {
            String user = extend.get(USER);
            String systemLogUser = systemLogInfo.get().getUser();
            boolean updateUser = isUpdateUser(user, systemLogUser);
            if (updateUser) {
                // 如果user是空串或者是---,那么用mac对应的user替换
                entity.setUser(systemLogUser);

            }
            if (StringUtils.isEmpty(extend.get(PLACE))) {
                entity.setPlace(systemLogInfo.get().getPlace());

            }
        }


    }

    private boolean isUpdateUser(String user, String systemLogUser) {
        // Example: log user "---" with cached "u1" gives true, but log user "u2", or a cached
        // "---" or empty user, gives false.
        return (StringUtils.isEmpty(user) || USER_NULL.equals(user)) && !USER_NULL.equals(systemLogUser)
                && !StringUtils.isEmpty(systemLogUser);
    }
}
