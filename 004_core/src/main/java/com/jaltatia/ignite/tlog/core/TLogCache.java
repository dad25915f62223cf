/*
 * Queues received logs and stores them in batches. push enqueues onto a bounded queue, first
 * enriching FLOW logs in the caller's thread. A single take thread started in init polls the
 * queue, passes each log through the device and block-rule checks, adapts the ones that pass into
 * a per-call TLogDispatcher, and copies them to a statistics queue read by drainForStats. Each
 * full or timed-out batch then goes to a 64-thread pool, where save runs batchAdapt and the insert
 * service for each type. init must run before push, because push reads a static service that init
 * assigns.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.adapter.AutoContentLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoEmailLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoFirewallLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoFlowLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoOperateAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoPolicyLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoRouterLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoSystemLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoThreatLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.AutoUrlLogAdapter;
import com.jaltatia.ignite.tlog.core.adapter.utils.UserPlaceAdapterUtil;
import com.jaltatia.ignite.tlog.core.autotables.service.AutoPageHandle;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoContentLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoEmailLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoFirewallLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoFlowLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoOperateLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoPolicyLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoRouterLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoSystemLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoThreatLogService;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoUrlLogService;
import com.jaltatia.ignite.tlog.core.nms.UserAdapter;
import com.jaltatia.ignite.tlog.core.service.IExtendLogService;
import com.jaltatia.ignite.tlog.core.service.ITLogCheckService;
import com.jaltatia.ignite.tlog.core.service.UserMacCacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * TLog 队列缓存
 * 1. 提供静态入队方法来存储来自接收器的日志(TLog)
 * 2. 起一个线程异步读取队列中的日志存储到数据库
 */
@Component
public class TLogCache {

    private static final Logger log = LoggerFactory.getLogger(TLogCache.class);

    /**
     * Loop cap on adapted entries; the log polled when the cap is reached is still added after the
     * loop, so a batch can reach BATCH_SIZE + 1.
     */
    private static int BATCH_SIZE = 100;
    /**
     * Each poll waits up to this many milliseconds; a batch closes when no log arrives within one
     * wait.
     */
    private static int WAIT_TIME = 100;

    /**
     * Capacity 1,000,000. push ignores the result of offer, so a log that arrives while the queue
     * is full is dropped without an error.
     */
    private static BlockingQueue<TLog> tLogQueue = new LinkedBlockingDeque<>(1000000);

    //定时任务使用的队列
    private static BlockingQueue<TLog> timingQueue = new LinkedBlockingDeque<>(1000000);

    /**
     * Runs dispatcher.save tasks. The fixed pool's work queue is unbounded, so batches wait there
     * when all 64 threads are busy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(64);
    /**
     * One consumer thread, so the queue is drained in order and each dispatcher is filled by one
     * thread only.
     */
    private ExecutorService takeExecutor = Executors.newSingleThreadExecutor();


    @Autowired
    private ITLogCheckService tLogCheckServiceImple;

    @Autowired
    AutoPolicyLogService autoPolicyLogService;

    @Autowired
    AutoFlowLogService autoFlowLogService;

    @Autowired
    AutoOperateLogService autoOperateLogService;

    @Autowired
    AutoFirewallLogService autoFirewallLogService;

    @Autowired
    AutoRouterLogService autoRouterLogService;

    @Autowired
    AutoSystemLogService autoSystemLogService;

    @Autowired
    AutoEmailLogService autoEmailLogService;

    @Autowired
    AutoContentLogService autoContentLogService;

    @Autowired
    AutoUrlLogService autoUrlLogService;

    @Autowired
    AutoThreatLogService autoThreatLogService;

    @Autowired
    private IExtendLogService iExtendLogService;

    @Autowired
    private AutoRouterLogAdapter autoRouterLogAdapter;
    //静态的service
    @Autowired
    private static IExtendLogService extendLogService;

    @Autowired
    private UserMacCacheService userMacCacheService;

    @Autowired
    private UserPlaceAdapterUtil userPlaceAdapterUtil;

    private static UserAdapter userAdapter;

    /**
     * Setter injection into a static field, so the static nested TLogDispatcher can call
     * userAdapter from pool threads.
     */
    @Autowired
    public void setUserAdapter(UserAdapter userAdapter) {
        TLogCache.userAdapter = userAdapter;
    }

    /**
     * Filled in init with an entry for each LOG_TYPE constant, and shared by reference with every
     * dispatcher.
     */
    private static HashMap<TLog.LOG_TYPE,AutoLogAdapter> adapterHashMap = new HashMap<>();



    /**
     * Filled in init with an insert service for each LOG_TYPE constant; save looks up the service
     * by the batch's type.
     */
    private static HashMap<TLog.LOG_TYPE,AutoPageHandle> insertHashMap = new HashMap<>();

    /**
     * The log type must be set, since a switch on a null enum throws NullPointerException. FLOW
     * enrichment runs synchronously on the caller's thread before the log is queued.
     */
    public static void push(TLog log) {
        switch(log.getLogType()){
            case FLOW:
                extendLogService.extendFlowLog(log);
                break;
            default:
        }
        tLogQueue.offer(log);
    }


    /**
     * Takes everything queued at this moment and returns an empty list when there is nothing.
     */
    public static List<TLog> drainForStats() {
        List<TLog> list = new LinkedList<>();
        timingQueue.drainTo(list);
        return list;
    }

    @PostConstruct
    private void init() {
        // Spring does not inject static fields, so the instance-injected service is copied into
        // the static one that push uses. Until this runs, a FLOW push would meet a null service.
        this.extendLogService = this.iExtendLogService;

        insertHashMap.put(TLog.LOG_TYPE.POLICY,autoPolicyLogService);
        insertHashMap.put(TLog.LOG_TYPE.FLOW,autoFlowLogService);
        insertHashMap.put(TLog.LOG_TYPE.OPERATE,autoOperateLogService);
        insertHashMap.put(TLog.LOG_TYPE.FIREWALL_AUDIT, autoFirewallLogService);
        insertHashMap.put(TLog.LOG_TYPE.ROUTER_AUDIT,autoRouterLogService);
        insertHashMap.put(TLog.LOG_TYPE.SYSTEM, autoSystemLogService);
        insertHashMap.put(TLog.LOG_TYPE.EMAIL, autoEmailLogService);
        insertHashMap.put(TLog.LOG_TYPE.THREAT, autoThreatLogService);
        insertHashMap.put(TLog.LOG_TYPE.CONTENT, autoContentLogService);
        insertHashMap.put(TLog.LOG_TYPE.URL, autoUrlLogService);

        adapterHashMap.put(TLog.LOG_TYPE.SYSTEM, new AutoSystemLogAdapter(userMacCacheService));
        adapterHashMap.put(TLog.LOG_TYPE.ROUTER_AUDIT,autoRouterLogAdapter);
        adapterHashMap.put(TLog.LOG_TYPE.FIREWALL_AUDIT, new AutoFirewallLogAdapter(userPlaceAdapterUtil));
        adapterHashMap.put(TLog.LOG_TYPE.OPERATE,new AutoOperateAdapter());
        adapterHashMap.put(TLog.LOG_TYPE.POLICY,new AutoPolicyLogAdapter(userPlaceAdapterUtil));
        adapterHashMap.put(TLog.LOG_TYPE.FLOW,new AutoFlowLogAdapter(userPlaceAdapterUtil));
        adapterHashMap.put(TLog.LOG_TYPE.EMAIL,new AutoEmailLogAdapter(userPlaceAdapterUtil));
        adapterHashMap.put(TLog.LOG_TYPE.CONTENT,new AutoContentLogAdapter(userPlaceAdapterUtil));
        adapterHashMap.put(TLog.LOG_TYPE.THREAT, new AutoThreatLogAdapter());
        adapterHashMap.put(TLog.LOG_TYPE.URL, new AutoUrlLogAdapter(userPlaceAdapterUtil));

        // Runs on the single take thread until destroy stops it.
        takeExecutor.execute(() -> {
            while (true) {
                try {
                    // A fresh dispatcher for each round, so the one handed to the pool is never
                    // touched by this thread again.
                    TLogDispatcher dispatcher = new TLogDispatcher(adapterHashMap);

                    TLog tLog = null;
                    // Ends either when a poll times out, leaving tLog null, or when the batch is
                    // full, leaving the last polled log unprocessed in tLog.
                    for (tLog = tLogQueue.poll(WAIT_TIME, TimeUnit.MILLISECONDS); tLog != null && dispatcher.size() < BATCH_SIZE; tLog = tLogQueue.poll(WAIT_TIME, TimeUnit.MILLISECONDS)) {

                        // A log from an unauthorised device, or one that matches a block rule,
                        // goes neither to storage nor to statistics.
                        if (tLogCheckServiceImple.inAuthDevice(tLog)&&!tLogCheckServiceImple.inBlockRule(tLog)) {
                            dispatcher.put(tLog);
                            // When timingQueue is full, the log is left out of the statistics only.
                            timingQueue.offer(tLog);
                        }
                    }

                    // Handles the log held over from a full batch so that it is not lost. After a
                    // timeout tLog is null and this is skipped.
                    if (tLog != null && tLogCheckServiceImple.inAuthDevice(tLog)&&!tLogCheckServiceImple.inBlockRule(tLog)) {
                        dispatcher.put(tLog);
                        timingQueue.offer(tLog);
                    }

                    // Every poll timed out or every log was filtered or failed its adapter, so no
                    // task is submitted.
                    if (dispatcher.isEmpty()) {
                        continue;
                    }
                    executor.execute(dispatcher::save);

                } catch (InterruptedException e) {
                    // destroy stops the take thread
                    return;
                } catch (Exception e) {
                    //TODO 增加错误处理
                    e.printStackTrace();
                }
            }
        });
    }

    @PreDestroy
    private void destroy() {
        // The interrupt makes poll throw InterruptedException, which ends the take loop. Logs
        // still queued and the batch being filled are not saved.
        takeExecutor.shutdownNow();
        // Lets batches already submitted finish but does not wait for them.
        executor.shutdown();
    }


    /**
     * Groups adapted records by log type for one batch. It is filled on the take thread, then
     * saved on a pool thread.
     */
    public static class TLogDispatcher {

        private Map<TLog.LOG_TYPE, AutoLogAdapter> adapterHashMap;

        /**
         * Per type, the objects returned by that type's adapter, kept in arrival order.
         */
        private Map<TLog.LOG_TYPE, ArrayList> logMap = new HashMap<>();
        private AtomicInteger size = new AtomicInteger(0);


        public TLogDispatcher(Map<TLog.LOG_TYPE,AutoLogAdapter> adapterMap) {
            this.adapterHashMap = adapterMap;
        }


        /**
         * The adapter runs here, on the take thread. A log that its adapter fails on is logged and
         * left out; the batch goes on. size counts entries across all types.
         */
        public void put(TLog tLog) throws Exception {
            TLog.LOG_TYPE type = tLog.getLogType();
            ArrayList list = logMap.get(type);
            // The list is created before the adapter runs, so a type whose logs all fail leaves an
            // empty list, which save skips.
            if (list == null) {
                list = new ArrayList();
                logMap.put(type, list);
            }
            try {
                list.add(adapterHashMap.get(type).get(tLog));
            } catch (Exception e) {
                log.error("[ADAPTER] {} log of {} left out", type, tLog.getDeviceIp(), e);
                return;
            }

            // Counted only after the adapter succeeds, so size and isEmpty reflect stored entries,
            // not logs seen.
            size.incrementAndGet();
        }

        /**
         * For each type, batchAdapt runs on the list before insert receives it. An exception for
         * one type is logged, and the other types are still saved.
         */
        public void save() {
            logMap.entrySet().forEach(entry -> {
                final List list = entry.getValue();
                if (list == null || list.isEmpty()) {
                    return;
                }
                try {
                    // Both calls sit in one try, so a batchAdapt failure also skips the insert for
                    // that type.
                    userAdapter.batchAdapt(list, entry.getKey());
                    insertHashMap.get(entry.getKey()).insert(entry.getKey(), list);
                } catch (Exception e) {
                    log.error("save {} logs error", entry.getKey(), e);
                }
            });
        }

        public int size() {
            return size.get();
        }

        public boolean isEmpty() {
            return size.get() == 0;
        }

    }
}
