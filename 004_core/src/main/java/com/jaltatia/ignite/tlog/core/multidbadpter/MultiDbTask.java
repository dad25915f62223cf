/*
 * Keeps, for each of six log types, a reference to the repository its factory currently chooses.
 * At startup afterSingletonsInstantiated registers the six injected repositories as factories and
 * runs handleExchange once. Each later scheduled run asks every factory for getReposite and stores
 * the answer, which getCurrentDb then reads. Both maps are static, so every instance shares them.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.FirewallBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.FlowBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.OperateBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.policy.PolicyBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.RouterBasicRepository;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.SystemBasicRepository;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 多数据库任务类，管理不同的数据库
 */
@Component
public class MultiDbTask implements SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(MultiDbTask.class);

    @Lazy
    @Autowired
    private FlowBasicRepository flowBasicRepository;

    @Lazy
    @Autowired
    private PolicyBasicRepository policyBasicRepository;

    @Lazy
    @Autowired
    private OperateBasicRepository operateBasicRepository;
    @Lazy
    @Autowired
    private SystemBasicRepository systemBasicRepository;
    @Lazy
    @Autowired
    private FirewallBasicRepository firewallBasicRepository;
    @Lazy
    @Autowired
    private RouterBasicRepository routerBasicRepository;
    
    /**
     * Factory per log type; it is written only in afterSingletonsInstantiated, so a handleExchange
     * run before that finds nothing to switch.
     */
    private static HashMap<TLog.LOG_TYPE, MultiDbFctory> repositoryHashMap = new HashMap<>();
    
    /**
     * Latest repository per log type; each handleExchange overwrites entries but never removes
     * one.
     */
    private static HashMap<TLog.LOG_TYPE, BaseRepository>  resultHashMap = new HashMap<>();

    /**
     * 单线程任务执行器
     */
    private ExecutorService takeExecutor = Executors.newSingleThreadExecutor();

    /**
     * Spring cron with seconds first: it fires at second 0 of minutes 0, 10, 20 and so on of every
     * hour.
     */
    @Scheduled(cron = "0 */10 * * * ?")
    public void handleExchange() {
        log.info("数据库导入，执行日志数据库切换任务");
        // The cast throws ClassCastException if a factory's getReposite returns anything other
        // than a BaseRepository.
        repositoryHashMap.entrySet().forEach( entry ->  resultHashMap.put(entry.getKey(), (BaseRepository)entry.getValue().getReposite()));
    }
    
    /**
     * 所有单例就绪后登记六类日志仓库并立即切换一次,之后每10min随定时任务切换
     */
    @Override
    public void afterSingletonsInstantiated() {
        repositoryHashMap.put(TLog.LOG_TYPE.FLOW, flowBasicRepository);
        repositoryHashMap.put(TLog.LOG_TYPE.POLICY, policyBasicRepository);
        repositoryHashMap.put(TLog.LOG_TYPE.OPERATE, operateBasicRepository);
        repositoryHashMap.put(TLog.LOG_TYPE.SYSTEM, systemBasicRepository);
        repositoryHashMap.put(TLog.LOG_TYPE.FIREWALL_AUDIT, firewallBasicRepository);
        repositoryHashMap.put(TLog.LOG_TYPE.ROUTER_AUDIT, routerBasicRepository);
        // Running it here fills resultHashMap before the first scheduled tick, which can be up to
        // ten minutes away.
        handleExchange();
    }

    /**
     * Returns null for a log type with no entry, which includes any call made before handleExchange
     * has run.
     */
    public BaseRepository getCurrentDb(TLog.LOG_TYPE logType){
    	return resultHashMap.get(logType);
    }
    
}
