/*
 * Checks that AutoContentLogService reads content logs spread over rolled-over tables as one
 * newest-first sequence. It covers a time window, the dao filters, paging and totals across table
 * ends, findAllPageHandle, and truncateTable clearing every table. The instance is shared per
 * class, so the non-static @BeforeAll builds the three tables once for all tests.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog.LOG_TYPE;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.ContentLogJdbc;
import com.jaltatia.ignite.tlog.core.autotables.service.impl.AutoContentLogService;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static com.jaltatia.ignite.tlog.core.PushedLogs.await;
import static com.jaltatia.ignite.tlog.core.LogIngestTest.grid;
import static com.jaltatia.ignite.tlog.core.LogIngestTest.sample;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Content logs at times T .. T+8 in three tables: T..T+3 in the oldest, T+4..T+6, and T+7, T+8 in
 * the current one. Even offsets come from user alice, odd ones from bob; the source port is 2000 +
 * offset.
 */
@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AutoLogReadTest {

    private static final String IP = "10.5.3.1";
    private static final long T = 1_500_100_000L;

    @Autowired
    private AutoContentLogService content;

    @Autowired
    private TableDetailsImpl tableDetails;

    /**
     * Pushes offsets from up to but not including to, then waits until the count over every
     * content table reaches to, since the earlier batches sit in rolled-over tables.
     */
    private void push(int from, int to) {
        for (int i = from; i < to; i++) {
            TLog log = sample(LOG_TYPE.CONTENT, IP, T + i);
            log.getExtend().put("user", i % 2 == 0 ? "alice" : "bob");
            log.getExtend().put("srcport", String.valueOf(2000 + i));
            TLogCache.push(log);
        }
        await(() -> content.count() == to);
    }

    @BeforeAll
    void threeContentTables() {
        content.truncateTable();
        push(0, 4);
        // The last argument equals the rows the current table holds when it rolls over: 4 here, 3
        // below.
        RolloverTest.rollOver(tableDetails, LOG_TYPE.CONTENT, 4);
        push(4, 7);
        // a new table is named by the second it is made in
        LockSupport.parkNanos(1_100_000_000L);
        RolloverTest.rollOver(tableDetails, LOG_TYPE.CONTENT, 3);
        push(7, 9);
    }

    /** The offsets from T of the rows, newest first. */
    private static List<Long> offsets(Grid<ContentLogJdbc> grid) {
        // Because the rows are sorted here, the assertions check which rows came back, not the
        // order the service returned them in.
        return grid.getList().stream().map(row -> row.getTime() - T).sorted(Comparator.reverseOrder())
                .collect(Collectors.toList());
    }

    private static List<Long> range(long newest, long oldest) {
        // For example, range(7, 5) gives [7, 6, 5].
        return LongStream.rangeClosed(oldest, newest).boxed().sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }

    private Grid<ContentLogJdbc> find(long start, int limit, Object... filters) {
        Object[] all = new Object[filters.length + 2];
        all[0] = "deviceIp";
        all[1] = IP;
        System.arraycopy(filters, 0, all, 2, filters.length);
        return content.findAll(grid(start, limit, all));
    }

    @Test
    void aTimeWindowCoversTwoTables() {
        // Both bounds count, which gives three rows: 5 and 6 from the middle table and 7 from the
        // current one.
        Grid<ContentLogJdbc> found = find(0, 10, "startTime", (int) T + 5, "endTime", (int) T + 7);
        assertEquals(3, found.getTotal());
        assertEquals(range(7, 5), offsets(found));
    }

    @Test
    void theContentDaoFiltersApplyInEveryTable() {
        // The partial name ali matches alice, whose even offsets lie in all three tables.
        Grid<ContentLogJdbc> alice = find(0, 10, "user", "ali");
        assertEquals(5, alice.getTotal());
        assertEquals(List.of(8L, 6L, 4L, 2L, 0L), offsets(alice));
        assertEquals(List.of(3L), offsets(find(0, 10, "srcPort", 2003, "user", "bob")));
        // A value holding a quote and a backslash must return zero rows rather than throw.
        assertEquals(0, find(0, 10, "user", "o'bob\\").getTotal());
    }

    @Test
    void pagesRunAcrossThreeTables() {
        Grid<ContentLogJdbc> all = find(0, 9);
        assertEquals(9, all.getTotal());
        assertEquals(range(8, 0), offsets(all));
        // starts where the middle table ends, and ends exactly at the last row
        Grid<ContentLogJdbc> last = find(5, 4);
        // The total stays 9 whatever page is asked for. Skipping five rows passes 8 and 7 in the
        // current table and 6, 5 and 4 in the middle one.
        assertEquals(9, last.getTotal());
        assertEquals(range(3, 0), offsets(last));
        assertEquals(List.of(), offsets(find(9, 10)));
    }

    @Test
    void findAllPageHandleReadsNewestFirstAcrossTables() {
        assertEquals(9, content.count());
        // The first page of three takes 8 and 7 from the current table and 6 from the middle one.
        Grid<ContentLogJdbc> first = content.findAllPageHandle(new Grid<>(0, 3));
        assertEquals(9, first.getTotal());
        assertEquals(range(8, 6), offsets(first));
        assertEquals(range(5, 0), offsets(content.findAllPageHandle(new Grid<>(3, 6))));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void truncateTableEmptiesEveryTableOfTheType() {
        content.truncateTable();
        assertEquals(0, content.count());
        assertEquals(List.of(), offsets(find(0, 10)));
    }
}
