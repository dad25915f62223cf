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
        assertEquals(10, tableInfoRepository.count());
    }
}
