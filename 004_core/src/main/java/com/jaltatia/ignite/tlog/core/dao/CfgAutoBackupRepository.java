/*
 * Reads the auto-backup settings row with the highest id, so the newest insert wins, and returns
 * empty when the table has no rows.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.CfgAutoBackup;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface CfgAutoBackupRepository extends BaseRepository<CfgAutoBackup,Integer> {
    Optional<CfgAutoBackup> findFirstByOrderByIdDesc();
}
