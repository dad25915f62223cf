package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest
class StartTest {

    @Autowired
    private TableInfoRepository tableInfoRepository;

    @Test
    void firstStartRecordsTheTenBaseTables() {
        // rollover tests of the same run add newer tables; the first start records the ten at start time 0
        assertEquals(10, tableInfoRepository.findAll().stream().filter(table -> table.getStartTime() == 0).count());
    }
}
