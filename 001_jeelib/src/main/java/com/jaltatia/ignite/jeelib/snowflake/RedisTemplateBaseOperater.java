/*
 * Assigns and refreshes machine ids through a Spring RedisTemplate, using one Redis hash per data
 * center that maps each instance key to an "id,millis" string. getMachineId reads the whole hash,
 * lets the shared default logic reuse or pick an id, and writes it back with the current time.
 * update rewrites the caller's timestamp and deletes the fields that the shared expiry rule
 * reports.
 */
package com.jaltatia.ignite.jeelib.snowflake;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisTemplateBaseOperater implements SnowflakeOperateAdapter {
    /**
     * Redis hash name, which becomes snowflake-1 for data center 1.
     */
    private String SNOWFLAKE_KEY = "snowflake-";

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Override
    public void setDataCenterId(int dataCenterId) {
        // Call this before any other method.
        SNOWFLAKE_KEY = "snowflake-" + dataCenterId;
    }

    @Override
    public int getMachineId(String key) {
        Map<Object, Object> idMap = redisTemplate.opsForHash().entries(SNOWFLAKE_KEY);
        if (idMap == null) {
            idMap = new HashMap<>();
        }
        int id = processMachineId(idMap, key);
        redisTemplate.opsForHash().put(SNOWFLAKE_KEY, key, id + "," + System.currentTimeMillis());
        return id;
    }

    @Override
    public void update(String key) {
        Map<Object, Object> idMap = redisTemplate.opsForHash().entries(SNOWFLAKE_KEY);
        if (idMap == null) {
            return;
        }

        String result = (String) idMap.get(key);
        // A key missing from the hash is claimed through getMachineId, which writes it once; the
        // put below then writes it again with a fresh time.
        String machineId = result == null ? String.valueOf(getMachineId(key)) : result.split(",")[0];
        redisTemplate.opsForHash().put(SNOWFLAKE_KEY, key, machineId + "," + System.currentTimeMillis());
        List<String> removeList = processDeleteKey(idMap);

        if (removeList.size() > 0) {
            redisTemplate.opsForHash().delete(SNOWFLAKE_KEY, removeList.toArray());
        }
    }
}
