/*
 * Declares reading the block rule and saving it; one call creates the rule when none exists and
 * updates it otherwise.
 */
package com.jaltatia.ignite.tlog.core.service;

import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.tlog.core.domain.dto.BlockRuleDTO;

public interface IBlockRuleService {

    /**
     * 获取屏蔽规则
     * @return
     */
    ApiResult getBlockRuleVo();


    /**
     * 创建、更新屏蔽规则
     * @param blockRuleDTO
     * @return
     */
    ApiResult updateBlockRule(BlockRuleDTO blockRuleDTO);
}
