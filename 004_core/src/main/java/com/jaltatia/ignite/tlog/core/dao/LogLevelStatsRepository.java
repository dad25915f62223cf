/*
 * Reads per-timestamp log totals over a closed ts range, either for one device or for all of them.
 * It also fetches full rows for a device and deletes old rows.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.LogLevelStats;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LogLevelStatsRepository extends BaseRepository<LogLevelStats, Long> {
    @Query("select new LogLevelStats(s.ts,s.total) from LogLevelStats s where s.ts between :startTs and :endTs and s.deviceIp=:deviceIp")
    List<LogLevelStats> getTotalCount(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    /**
     * Overload without deviceIp that takes totals from every device, so one ts can appear once per
     * device.
     */
    @Query("select new LogLevelStats(s.ts,s.total) from LogLevelStats s where s.ts between :startTs and :endTs")
    List<LogLevelStats> getTotalCount(@Param("startTs") int startTs, @Param("endTs") int endTs);

    List<LogLevelStats> findAllByTsBetweenAndDeviceIp(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

    /**
     * Removes rows whose ts is strictly below time.
     */
    void deleteAllByTsBefore(int time);
}
