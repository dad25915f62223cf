/*
 * Caches the user name and place of an online user for each MAC address, reading them from the
 * online-user store the first time a MAC is asked for. Callers get the Guava LoadingCache from
 * getCache and query it directly, and any miss runs the loader below.
 */
package com.jaltatia.ignite.tlog.core.service;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.jaltatia.ignite.tlog.core.dao.UserOnlineRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.SystemLogInfo;
import com.jaltatia.ignite.tlog.core.domain.bean.UserOnline;

import java.util.Optional;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 按MAC缓存在线用户的用户名和场所信息
 * 同一MAC有多条在线记录时，缓存查到的第一条
 */


@Component
public class UserMacCacheService {
    private static final Logger log = LoggerFactory.getLogger(UserMacCacheService.class);

    @Autowired
    private UserOnlineRepository userOnlineRepository;


    /**
     * Values are wrapped in Optional because a Guava loader may not return null, so a MAC with no
     * online record is cached as an empty Optional.
     */
    private LoadingCache<String, Optional<SystemLogInfo>> cache;

    /**
     * This is the cache's only bound: no expiry is set, so any entry, empty or not, stays until
     * size eviction removes it.
     */
    private static final int MAXIMUM_SIZE = 10000;

    /**
     * Runs once after injection, so the cache is null until then, and the repository is already
     * set by the time the loader first runs.
     */
    @PostConstruct
    private void init() {
        cache = CacheBuilder.newBuilder()
                .maximumSize(MAXIMUM_SIZE)
                .build(new CacheLoader<String, Optional<SystemLogInfo>>() {

                    @Override
                    public Optional<SystemLogInfo> load(String mac) {
                        Optional<UserOnline> userOnline = userOnlineRepository.findFirstByUserMac(mac);
                        Optional<SystemLogInfo> systemLogInfo= Optional.empty();
                        if (userOnline.isPresent()) {
                            systemLogInfo = Optional.of(new SystemLogInfo(userOnline.get().getUser(), userOnline.get().getPlace()));
                        }
                        return systemLogInfo;
                    }
                });
    }

    public LoadingCache<String, Optional<SystemLogInfo>> getCache() {
        return cache;
    }
}
