/*
 * Stores a single block rule, made of a level, a list of type codes and a list of keywords, as one
 * row in which each list is joined into a separator-delimited string, and turns that row back into
 * lists for display. updateBlockRule overwrites the newest row or creates one, then calls
 * fetchCfgBlockRule so log checking reloads the rule. cfgBlockRuleToBlockRuleVo undoes the joining
 * on read.
 */
package com.jaltatia.ignite.tlog.core.service.imple;

import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.tlog.core.Constants;
import com.jaltatia.ignite.tlog.core.dao.CfgBlockRuleRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.CfgBlockRule;
import com.jaltatia.ignite.tlog.core.domain.dto.BlockRuleDTO;
import com.jaltatia.ignite.tlog.core.domain.vo.BlockRuleVO;
import com.jaltatia.ignite.tlog.core.service.IBlockRuleService;
import com.jaltatia.ignite.tlog.core.service.ITLogCheckService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service("blockRuleService")
@Transactional(rollbackFor = Exception.class)
public class BlockRuleServiceImple implements IBlockRuleService {
    private static final Logger log = LoggerFactory.getLogger(BlockRuleServiceImple.class);

    @Autowired
    private CfgBlockRuleRepository cfgBlockRuleRepository;

    @Autowired
    private ITLogCheckService tLogCheckService;


    /**
     * 获取屏蔽规则
     *
     * @return
     */
    @Override
    public ApiResult getBlockRuleVo() {
        // When no rule is stored, the reply carries empty keyword and type lists, and its level is
        // never set.
        return cfgBlockRuleRepository.findFirstByOrderByIdDesc()
                .map(e -> new ApiResult(ApiResult.SUCCESS.getErrorCode(), cfgBlockRuleToBlockRuleVo(e)))
                .orElse(new ApiResult(ApiResult.SUCCESS.getErrorCode(), new BlockRuleVO() {
                    {
                        setKeyword(new ArrayList<>());
                        setType(new ArrayList<>());

                    }
                }));
    }

    /**
     * 创建、更新屏蔽规则
     *
     * @param blockRuleDTO
     * @return
     */
    @Override
    public ApiResult updateBlockRule(BlockRuleDTO blockRuleDTO) {
        // A level of 0 means "no level", and cfgBlockRuleToBlockRuleVo turns 0 back into null.
        if (Objects.isNull(blockRuleDTO.getLevel())) {
            blockRuleDTO.setLevel(0);
        }
        // Reuses the newest row's id, so save replaces that rule rather than adding another.
        Optional<CfgBlockRule> optionalCfgBlockRule =
                cfgBlockRuleRepository.findFirstByOrderByIdDesc();
        CfgBlockRule cfgBlockRule = new CfgBlockRule();
        optionalCfgBlockRule.ifPresent(
                blockRule -> cfgBlockRule.setId(blockRule.getId())
        );
        StringBuilder keyword = new StringBuilder();
        StringBuilder type = new StringBuilder();
        // Each element is appended after a separator, and substring(1, …) then cuts the first
        // character, which is the leading separator, so types 1 and 3 become 1, separator, 3. A
        // null or empty list leaves the field unset on the fresh object, so it is not copied from
        // the stored rule.
        if (!CollectionUtils.isEmpty(blockRuleDTO.getType())) {
            blockRuleDTO.getType().forEach(k -> {
                type.append(Constants.SystemConfigConsts.BLOCK_RULE_SEPERATOR);
                type.append(String.valueOf(k) );
            });
            cfgBlockRule.setType(type.toString().substring(1, type.length()));
        }

        // Keywords are joined the same way as types.
        if (!CollectionUtils.isEmpty(blockRuleDTO.getKeyword())) {
            blockRuleDTO.getKeyword().forEach(k -> {
                keyword.append(Constants.SystemConfigConsts.BLOCK_RULE_SEPERATOR);
                keyword.append(k );
            });
            cfgBlockRule.setKeyword(keyword.toString().substring(1, keyword.length()));
        }
        cfgBlockRule.setLevel(blockRuleDTO.getLevel());
        cfgBlockRuleRepository.save(cfgBlockRule);
        // Reloads the block rule that log checking uses, after the save.
        tLogCheckService.fetchCfgBlockRule();
        return ApiResult.SUCCESS;
    }

    private BlockRuleVO cfgBlockRuleToBlockRuleVo(CfgBlockRule cfgBlockRule) {
        BlockRuleVO blockRuleVO = new BlockRuleVO();
        blockRuleVO.setLevel(cfgBlockRule.getLevel() == 0 ? null : cfgBlockRule.getLevel());
        if (StringUtils.isEmpty(cfgBlockRule.getKeyword())) {
            blockRuleVO.setKeyword(new ArrayList<>());
        } else {
            // An empty or null stored string gives an empty list. Otherwise the string is split on
            // the separator, and String.split drops trailing empty strings. Arrays.asList returns
            // a fixed-size list.
            blockRuleVO.setKeyword(Arrays.asList(cfgBlockRule.getKeyword().split(String.valueOf(Constants.SystemConfigConsts.BLOCK_RULE_SEPERATOR))));
        }
        if (StringUtils.isEmpty(cfgBlockRule.getType())) {
            blockRuleVO.setType(new ArrayList<>());
        } else {
            // Types are parsed back with Integer.valueOf, so any stored part that is not a number
            // throws NumberFormatException.
            blockRuleVO.setType(
                    Arrays.stream(cfgBlockRule.getType().split(String.valueOf(Constants.SystemConfigConsts.BLOCK_RULE_SEPERATOR)))
                    .map(
                            Integer::valueOf).collect(Collectors.toList()));
        }

        return blockRuleVO;
    }
}
