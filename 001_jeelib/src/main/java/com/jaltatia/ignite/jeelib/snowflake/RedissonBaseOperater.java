/*
 * Keeps the same per-data-center "id,millis" table as the RedisTemplate variant, but through a
 * Redisson RMap whose get, put and remove each act on Redis directly. update refreshes the
 * caller's timestamp, claiming an id first if the entry is gone.
 */
package com.jaltatia.ignite.jeelib.snowflake;

import java.util.List;

import org.redisson.api.RMap;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

public class RedissonBaseOperater implements SnowflakeOperateAdapter {
    private String SNOWFLAKE_KEY = "snowflake-";

    @Autowired
    RedissonClient redissonClient;

    @Override
    public void setDataCenterId(int dataCenterId) {
        SNOWFLAKE_KEY = "snowflake-" + dataCenterId;
    }

    @Override
    public int getMachineId(String key) {
        RMap<String, String> idMap = redissonClient.getMap(SNOWFLAKE_KEY);
        // Redisson returns a map object even when the hash does not exist yet, so the null check
        // in processMachineId never fires here.
        int id = processMachineId(idMap, key);
        idMap.put(key, id + "," + System.currentTimeMillis());
        return id;
    }

    @Override
    public void update(String key) {
        RMap<Object, Object> idMap = redissonClient.getMap(SNOWFLAKE_KEY);
        String result = (String) idMap.get(key);
        String machineId = result == null ? String.valueOf(getMachineId(key)) : result.split(",")[0];
        idMap.put(key, machineId + "," + System.currentTimeMillis());
        List<String> removeList = processDeleteKey(idMap);

        if (removeList.size() > 0) {
            removeList.forEach(k -> idMap.remove(k));
        }

    }
}
