/*
 * Fills the user name and real name of log records by source IP, using an in-memory cache backed
 * by NmsSync lookups; nothing happens unless tlog.nmsSync.enabled is true. batchAdapt resolves
 * cached IPs directly and gathers the misses into one loadCache call per batch. loadCache stops
 * calling NMS for DISABLED_TIME seconds after MAX_FAILED_COUNT failures. missCountCache counts
 * misses per IP, so an IP that NMS never maps gets an empty entry until it expires. The update and
 * delete handlers apply pushed changes to both caches.
 */
package com.jaltatia.ignite.tlog.core.nms;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.IpUserRw;
import com.jaltatia.ignite.tlog.core.domain.dto.OnIpUserDeletedDTO;
import com.jaltatia.ignite.tlog.core.domain.dto.OnIpUserUpdatedDTO;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * @explain  为日志填充源ip对应的用户信息
 */
@Component
public class UserAdapter {
    private static final Logger log = LoggerFactory.getLogger(UserAdapter.class);

    /**
     * 是否开启nms同步
     */
    @Value("${tlog.nmsSync.enabled:false}")
    private Boolean enabled;

    /**
     * Shared by both caches, with no defaults; expireAfterWrite is counted in minutes.
     */
    @Value("${tlog.nmsSync.cache.concurrencyLevel}")
    private Integer concurrencyLevel;

    @Value("${tlog.nmsSync.cache.expireAfterWrite}")
    private Integer expireAfterWrite;

    @Value("${tlog.nmsSync.cache.initialCapacity}")
    private Integer initialCapacity;

    @Value("${tlog.nmsSync.cache.maximumSize}")
    private Integer maximumSize;

    /**
     * Misses an IP may collect before it is cached as having no user; the default is 1000.
     */
    @Value("${tlog.nmsSync.cache.maxMissCount:1000}")
    private Integer maxMissCount;


    @Autowired
    private NmsSync nmsSync;


    /**
     * ip -> user,realName缓存（内存有限，控制缓存总数）
     */
    private Cache<String, Map<String, String>> cache;

    /**
     * ip  -> miss count 缓存，统计获取不到ip-user映射的次数（内存有限，控制缓存总数）
     */
    private Cache<String, AtomicInteger> missCountCache;

    private static final String USER_NAME = "username";

    private static final String REAL_NAME = "realName";


    /**
     * Failed loads tolerated before loadCache pauses. The counter resets only when a pause ends,
     * not after a successful load.
     */
    private static final int MAX_FAILED_COUNT = 3;

    /**
     * Pause length in seconds, compared against TimeUtils.currentTimeSecond.
     */
    private static final int DISABLED_TIME = 10 * 60;


    /** 请求失败的计数 */
    private final AtomicInteger failedCount = new AtomicInteger(0);

    /** 下次允许重试的时间，单位：秒 */
    private long nextRetryTime;

    @PostConstruct
    private void initCache() {
        // When disabled, both caches stay null. batchAdapt returns early, but onIpUserUpdated and
        // onIpUserDeleted dereference them.
        if (enabled) {
            // 初始化ip-user映射缓存
            cache = CacheBuilder.newBuilder()
                    .concurrencyLevel(concurrencyLevel)
                    .expireAfterWrite(expireAfterWrite, TimeUnit.MINUTES)
                    .initialCapacity(initialCapacity)
                    .maximumSize(maximumSize)
                    .build();
            // 初始化miss 缓存
            missCountCache = CacheBuilder.newBuilder()
                    .concurrencyLevel(concurrencyLevel)
                    .expireAfterWrite(expireAfterWrite, TimeUnit.MINUTES)
                    .initialCapacity(initialCapacity)
                    .maximumSize(maximumSize)
                    .build();
        }
    }

    /**
     * 批量适配
     */
    public void batchAdapt(List list, TLog.LOG_TYPE logType) {
        if (!enabled){
            return;
        }
        // Only these log types are adapted. Their records must be IpUserRw, since the raw list is
        // cast unchecked and a wrong element fails inside the loop.
        if (logType == TLog.LOG_TYPE.FIREWALL_AUDIT ||
                logType == TLog.LOG_TYPE.FLOW ||
                logType == TLog.LOG_TYPE.POLICY ||
                logType == TLog.LOG_TYPE.URL ||
                logType == TLog.LOG_TYPE.CONTENT ||
                logType == TLog.LOG_TYPE.EMAIL ||
                logType == TLog.LOG_TYPE.ROUTER_AUDIT){
            batchAdapt((List<IpUserRw>) list);
        }
    }


    /**
     * 批量填充
     */
    private void batchAdapt(List<IpUserRw> list) {
        // 批量加载缓存
        Set<String> missCacheKeys = new HashSet<>();
        List<IpUserRw> missCacheLogs = new LinkedList<>();
        for (IpUserRw obj : list) {
            String srcIp = obj.getSrcIp();
            // Records without a source IP are left as they are.
            if (StringUtils.isEmpty(srcIp)) {
                continue;
            }
            // An empty cached map counts as a hit and sets both fields to null. This keeps IPs
            // that were given up on from reaching NMS again.
            Map<String, String> userMap = cache.getIfPresent(srcIp);
            if (userMap == null) {
                // 需加载缓存的Ip
                missCacheKeys.add(srcIp);
                // 暂时没有缓存的日志
                missCacheLogs.add(obj);
            } else {
                // 读取用户信息
                obj.setUser(userMap.get(USER_NAME));
                obj.setRealName(userMap.get(REAL_NAME));
            }
        }
        // 不需要加载缓存或全部命中缓存
        if (CollectionUtils.isEmpty(missCacheKeys)) return;
        // 加载缓存
        Map<String, Map<String, String>> map = loadCache(missCacheKeys);
        // When loadCache returns null, from a failure or during the pause, missed records stay
        // unfilled and no miss counts change.
        if (map != null) {
            // 读取miss的日志的缓存
            for (IpUserRw obj : missCacheLogs) {
                String srcIp = obj.getSrcIp();
                Map<String, String> userMap = map.get(srcIp);
                if (userMap == null) {
                    // 抓取不到ip-user的映射，miss计算+1
                    AtomicInteger missCount = missCountCache.getIfPresent(srcIp);
                    if (missCount == null) {
                        missCount = new AtomicInteger(0);
                        missCountCache.put(srcIp, missCount);
                    }
                    // Counts once per record, not per IP: five records with the same unmapped IP
                    // in one batch add five.
                    int missCountValue = missCount.incrementAndGet();
                    // 超过最大miss次数，认定该ip没有用户映射
                    if (missCountValue > maxMissCount) {
                        // 设定ip-user映射为空，避免重复加载
                        cache.put(srcIp, new HashMap<>());
                        // Under the default limit, the 1001st miss lands here. The IP now reads as
                        // userless until expireAfterWrite elapses, and its miss counter is not
                        // cleared.
                        log.warn("fail to acquire user info from NMS for log: {}", obj);
                        continue;
                    }else {
                        log.info("fail to acquire user info {} times temporarily from NMS for log {}", missCountValue, obj);
                    }
                } else {
                    // 读取用户信息
                    obj.setUser(userMap.get(USER_NAME));
                    // A found mapping also wipes the IP's miss history just below.
                    obj.setRealName(userMap.get(REAL_NAME));
                    //miss计算清零
                    missCountCache.invalidate(srcIp);
                }
            }
        }
    }

    /**
     * 从nms批量刷新缓存
     */
    private Map<String,Map<String,String>> loadCache(Set<String> keys) {
        // 从nms获取所有ip的user，realName
        if (failedCount.get() >= MAX_FAILED_COUNT) {
            // 失败次数达到上限，在重试时间之前忽略加载数据
            long currentTimeSecond = TimeUtils.currentTimeSecond();
            // Example: a third failure at t=1000 s sets nextRetryTime to 1600. Calls up to t=1600
            // return null, and the first call after that resets the count and tries again.
            if (currentTimeSecond <= nextRetryTime) {
                return null;
            }
            // 已到重试时间，重置失败次数
            nextRetryTime = currentTimeSecond + DISABLED_TIME;
            // nextRetryTime is pushed ahead here too, but it only matters once failedCount reaches
            // the limit again.
            failedCount.set(0);
        }

        Map<String, Map<String, String>> userMaps = null;
        try {
            userMaps = nmsSync.getUserMap(keys);
        }catch (Exception e){
            // Exceptions are logged and handled like a null result, so they also count as
            // failures.
            log.error("getUserMap from nms error, keys is {}", keys, e);
        }

        if (userMaps != null){
            // 加载到的存放到缓存
            cache.putAll(userMaps);
        }
        else {
            //先累计失败次数，达到MAX_FAILED_COUNT后暂停请求
            log.info("get user map failed,count is {}", failedCount);
            // Any null result, including a failed NMS login, adds one failure; reaching the limit
            // starts the pause.
            if (failedCount.incrementAndGet() >= MAX_FAILED_COUNT){
                nextRetryTime = TimeUtils.currentTimeSecond() + DISABLED_TIME;
            }
        }
        return userMaps;
    }




    /** ip-user更新 */
    public ApiResult onIpUserUpdated(OnIpUserUpdatedDTO dto) {
        // Pushed mappings overwrite cached entries, including empty ones, and clear the miss
        // counts of those IPs.
        cache.putAll(dto.getIpUserMap());
        missCountCache.invalidateAll(dto.getIpUserMap().keySet());
        return ApiResult.SUCCESS;
    }

    /** ip-user删除 */
    public ApiResult onIpUserDeleted(OnIpUserDeletedDTO dto) {
        // 删除缓存
        cache.invalidateAll(dto.getIpList());
        // 删除miss记录
        missCountCache.invalidateAll(dto.getIpList());
        return ApiResult.SUCCESS;
    }

}
