/*
 * Tests block rules in a Spring Boot context. It covers saving a rule through IBlockRuleService
 * and reading it back, ingestion dropping matching logs before storage and before the statistics
 * drain, the individual checks of ITLogCheckService.inBlockRule, and the range constraints on
 * BlockRuleDTO under the injected Validator.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.domain.dto.BlockRuleDTO;
import com.jaltatia.ignite.tlog.core.domain.vo.BlockRuleVO;
import com.jaltatia.ignite.tlog.core.service.IBlockRuleService;
import com.jaltatia.ignite.tlog.core.service.ITLogCheckService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest
class BlockRuleTest {

    @Autowired
    private IBlockRuleService service;

    @Autowired
    private ITLogCheckService checkService;

    @Autowired
    private Validator validator;

    /**
     * Saving an all-null DTO clears the rule after each test. rulesOfTheCheck shows that a null
     * level reads back as null.
     */
    @AfterEach
    void noRule() {
        service.updateBlockRule(new BlockRuleDTO());
    }

    @Test
    void afterAnUpdateIngestionDropsByLevelTypeAndKeyword() throws Exception {
        assertEquals(0, service.updateBlockRule(rule(3, Arrays.asList(5), Arrays.asList("password"))).getErrorCode());
        BlockRuleVO vo = (BlockRuleVO) service.getBlockRuleVo().getResult();
        assertEquals(3, vo.getLevel());
        assertEquals(Arrays.asList(5), vo.getType());
        assertEquals(Arrays.asList("password"), vo.getKeyword());

        // Under level 3, type [5] and keyword password, the level-6 SYSTEM log, the OPERATE log
        // and the log with password in its detail must vanish. The level-5 log must stay.
        TLog byLevel = PushedLogs.push(TLog.LOG_TYPE.SYSTEM, "10.82.0.1", 6, 1_000_000_200L, "block by level");
        TLog byType = PushedLogs.push(TLog.LOG_TYPE.OPERATE, "10.82.0.1", 1, 1_000_000_200L, "block by type");
        TLog byKeyword = PushedLogs.push(TLog.LOG_TYPE.SYSTEM, "10.82.0.1", 1, 1_000_000_200L, "block by keyword password");
        PushedLogs.push(TLog.LOG_TYPE.SYSTEM, "10.82.0.1", 5, 1_000_000_200L, "block kept");
        // The kept log is pushed last, and waiting for it is what makes the zero counts below
        // meaningful.
        PushedLogs.await(() -> PushedLogs.count(TLog.LOG_TYPE.SYSTEM, "detail = ?", "block kept") == 1);
        assertEquals(0, PushedLogs.count(TLog.LOG_TYPE.SYSTEM, "detail like ? and detail <> ?", "block %", "block kept"));
        assertEquals(0, PushedLogs.count(TLog.LOG_TYPE.OPERATE, "detail = ?", "block by type"));

        // blocked logs don't reach the statistics either
        List<TLog> drained = TLogCache.drainForStats();
        assertFalse(drained.contains(byLevel) || drained.contains(byType) || drained.contains(byKeyword));
    }

    @Test
    void rulesOfTheCheck() {
        service.updateBlockRule(rule(3, null, Arrays.asList("bb", "zz")));
        // With level 3, level 5 passes and level 8 is blocked, and no keyword appears in the
        // detail, module or extend value.
        assertFalse(checkService.inBlockRule(log(TLog.LOG_TYPE.SYSTEM, 5, "x", "h", "x")));
        assertTrue(checkService.inBlockRule(log(TLog.LOG_TYPE.SYSTEM, 8, "x", "h", "x")));
        // keywords are searched across the detail and the extend values, joined
        assertTrue(checkService.inBlockRule(log(TLog.LOG_TYPE.FLOW, 5, "ab", "h", "bc")));
        // the module name is searched on SYSTEM logs only
        assertTrue(checkService.inBlockRule(log(TLog.LOG_TYPE.SYSTEM, 5, "x", "zz", "x")));
        assertFalse(checkService.inBlockRule(log(TLog.LOG_TYPE.FLOW, 5, "x", "zz", "x")));

        // no level, no keyword: only the types block; level null reads back as null
        service.updateBlockRule(rule(null, Arrays.asList(6, 10), null));
        BlockRuleVO vo = (BlockRuleVO) service.getBlockRuleVo().getResult();
        assertNull(vo.getLevel());
        // Unlike the level, a null keyword list reads back as an empty list.
        assertEquals(Collections.emptyList(), vo.getKeyword());
        assertTrue(checkService.inBlockRule(log(TLog.LOG_TYPE.EMAIL, 7, "x", "h", "x")));
        // URL is not among the blocked types, and bb no longer matches because the update replaced
        // the whole rule.
        assertFalse(checkService.inBlockRule(log(TLog.LOG_TYPE.URL, 7, "bb", "h", "x")));
    }

    @Test
    void constraintsOfTheDto() {
        // The range ends 1 and 10 are accepted, and null level and type pass both constraints.
        assertTrue(validator.validate(rule(7, Arrays.asList(1, 10), Arrays.asList("a"))).isEmpty());
        assertTrue(validator.validate(new BlockRuleDTO()).isEmpty());
        // Level 0 is accepted, so only the 11 in the type list fails.
        assertEquals(Arrays.asList("type"), violations(rule(0, Arrays.asList(1, 11), null)));
        assertEquals(Arrays.asList("level"), violations(rule(-1, null, null)));
    }

    private List<String> violations(BlockRuleDTO dto) {
        Set<ConstraintViolation<BlockRuleDTO>> set = validator.validate(dto);
        // Each violation must carry the PARAMS_WRONG_RANGE message that the DTO sets, not the
        // annotation default.
        set.forEach(v -> assertEquals("PARAMS_WRONG_RANGE", v.getMessage()));
        return set.stream().map(v -> v.getPropertyPath().toString()).collect(Collectors.toList());
    }

    private static TLog log(TLog.LOG_TYPE type, int level, String detail, String module, String extendValue) {
        return TLog.Builder.create().TYPE(type).level(level).detail(detail).module(module).deviceIp("10.82.0.2")
                .extend(Collections.singletonMap("k", extendValue)).build();
    }

    private static BlockRuleDTO rule(Integer level, List<Integer> type, List<String> keyword) {
        BlockRuleDTO dto = new BlockRuleDTO();
        dto.setLevel(level);
        dto.setType(type);
        dto.setKeyword(keyword);
        return dto;
    }
}
