package com.jaltatia.ignite.tlog.core.domain.dto;

import com.jaltatia.ignite.tlog.core.domain.valid.BlockRuleTypeListValid;
import com.jaltatia.ignite.tlog.core.domain.valid.IntegerListValid;

import java.util.List;

import lombok.Data;

@Data
public class BlockRuleDTO {

    private List<String> keyword;

    /**
     * Log type codes 1 to 10, as TLogCheckServiceImple maps them.
     */
    @BlockRuleTypeListValid(value = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, message = "PARAMS_WRONG_RANGE")
    private List<Integer> type;

    /**
     * Null or 0 means no level rule.
     */
    @IntegerListValid(value = {0, 1, 2, 3, 4, 5, 6, 7}, message = "PARAMS_WRONG_RANGE")
    private Integer level;
}
