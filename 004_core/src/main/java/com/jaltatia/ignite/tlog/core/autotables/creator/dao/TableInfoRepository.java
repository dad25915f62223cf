/*
 * Repository for TablesInfo records with Long ids, adding one lookup that returns the records of a
 * single log type ordered by start time, newest first, as its name declares.
 */
package com.jaltatia.ignite.tlog.core.autotables.creator.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.entity.TablesInfo;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface TableInfoRepository extends BaseRepository<TablesInfo, Long> {

    /**
     * 获取表信息
     * @param type
     * @return
     */
    List<TablesInfo> findTablesInfoByTypeOrderByStartTimeDesc(TLog.LOG_TYPE type);
}
