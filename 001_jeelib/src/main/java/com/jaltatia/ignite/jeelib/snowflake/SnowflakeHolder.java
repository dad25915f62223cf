/*
 * Owns the process-wide id generator. The first call to init, whether from nextId or from the
 * scheduled update, derives an "ip:port" key, asks the adapter for a machine id under the
 * configured data center, and builds the Snowflake from both values. Static fields let nextId be
 * called without the bean; it uses whichever SnowflakeHolder was constructed last. update
 * refreshes the shared entry and rebuilds the generator when the stored id has changed.
 */
package com.jaltatia.ignite.jeelib.snowflake;

import com.jaltatia.ignite.jeelib.utils.SystemUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;

public class SnowflakeHolder {
    private static Snowflake snowflake;
    private static SnowflakeHolder instance;

    @Value("${ignite.snowflake.data-center-id:1}")
    private int dataCenterId = 1;

    @Value("${server.port}")
    private int serverPort = 0;

    @Autowired
    private SnowflakeOperateAdapter snowflakeOperateAdapter;

    /**
     * Volatile flag checked inside the synchronized init; update clears it to force a rebuild.
     */
    private volatile boolean init = false;

    private String serverIp;
    private String key;
    private long machineId;

    private Logger logger = LoggerFactory.getLogger(SnowflakeHolder.class);

    public SnowflakeHolder() {
        instance = this;
    }

    synchronized public void init() {
        if (init) {
            return;
        }
        snowflakeOperateAdapter.setDataCenterId(dataCenterId);
        key = getLocalIp() + ":" + serverPort;
        machineId = snowflakeOperateAdapter.getMachineId(key);

        logger.info("key = {}, datacenterId = {}, machineId = {}", key, dataCenterId, machineId);
        snowflake = new Snowflake(dataCenterId, machineId);
        init = true;
    }

    public static long nextId() {
        instance.init();
        return snowflake.nextId();
    }

    /**
     * Caches the first address that SystemUtil returns, so the key stays stable across refreshes;
     * if no address comes back, this throws a RuntimeException.
     */
    public String getLocalIp() {
        if (serverIp != null) {
            return serverIp;
        }

        List<String> localIps = SystemUtil.getAllLocalIps();
        if (localIps == null || localIps.size() == 0) {
            throw new RuntimeException("Get Local IP failed");
        } else {
            serverIp = localIps.get(0);
            return serverIp;
        }
    }

    // 每隔十分钟执行一次
    @Scheduled(fixedRate = SnowflakeOperateAdapter.UPDATE_INTERVAL)
    public void update() {
        init();
        snowflakeOperateAdapter.update(key);
        // A pruned entry is claimed again, maybe under another id; the generator then takes that id.
        if (snowflakeOperateAdapter.getMachineId(key) != machineId) {
            init = false;
            init();
        }
    }
}
