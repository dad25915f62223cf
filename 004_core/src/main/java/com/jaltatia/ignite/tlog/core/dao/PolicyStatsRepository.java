/*
 * Fetches full policy statistics rows for one device within a closed ts range, using a query
 * derived from the method name.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.PolicyStats;

import java.util.List;

import org.springframework.data.repository.query.Param;

public interface PolicyStatsRepository extends BaseRepository<PolicyStats, Long> {

    List<PolicyStats> findAllByTsBetweenAndDeviceIp(@Param("startTs") int startTs, @Param("endTs") int endTs, @Param("deviceIp") String deviceIp);

}
