package com.jaltatia.ignite.tlog.core.domain.vo;

import java.util.List;

import lombok.Data;

@Data
public class BlockRuleVO {

    private List<String> keyword;

    private List<Integer> type;

    /**
     * Null when the rule has no level.
     */
    private Integer level;
}
