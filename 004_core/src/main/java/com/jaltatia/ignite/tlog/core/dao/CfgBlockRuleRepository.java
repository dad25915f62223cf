/*
 * Fetches the block-rule setting with the highest id, treating the most recently inserted row as
 * current, and returns empty if none exist.
 */
package com.jaltatia.ignite.tlog.core.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.CfgBlockRule;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface CfgBlockRuleRepository extends BaseRepository<CfgBlockRule, Integer> {
    Optional<CfgBlockRule> findFirstByOrderByIdDesc();
}
