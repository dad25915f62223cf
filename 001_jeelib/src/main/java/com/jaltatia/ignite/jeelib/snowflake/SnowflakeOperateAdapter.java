/*
 * Storage contract for machine-id leases, plus shared default logic. Each entry maps an instance
 * key to "id,millis", ids come from the range 0 to 31, and an entry expires once its time is four
 * intervals old.
 */
package com.jaltatia.ignite.jeelib.snowflake;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public interface SnowflakeOperateAdapter {
    int UPDATE_INTERVAL = 600000;  // 10分钟

    void setDataCenterId(int dataCenterId);

    int getMachineId(String key);

    void update(String key);

    default int processMachineId(Map idMap, String key) {
        if (idMap == null) {
            throw new RuntimeException();
        }

        if (idMap.containsKey(key)) {
            return Integer.valueOf(idMap.get(key).toString().split(",")[0]);
        }

        // 获取未被使用的machineId
        int[] idList = new int[32];
        Arrays.fill(idList, 0);
        idMap.forEach((k, v) -> idList[Integer.valueOf(v.toString().split(",")[0])] = 1);

        // The lowest free slot wins: with ids 0, 1 and 3 taken, the loop stops at 2. If all 32 are
        // taken, id ends at 32 and the method throws.
        int id = 0;
        for (; id < 32; id++) {
            if (idList[id] == 0) {
                break;
            }
        }

        if (id == 32) {
            throw new RuntimeException();
        }

        return id;
    }

    default List<String> processDeleteKey(Map idMap) {
        long current = System.currentTimeMillis();
        List<String> removeList = new ArrayList<>();

        idMap.forEach((k, v) -> {
            long addTime = Long.valueOf(v.toString().split(",")[1]);
            // 4 × 600000 = 2400000 ms, or forty minutes, which is four missed refreshes.
            if (current - addTime > UPDATE_INTERVAL * 4) {
                removeList.add((String) k);
            }
        });

        return removeList;
    }
}
