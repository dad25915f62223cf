/*
 * Runs IInnerLogService through a full cycle. It empties the log, writes three entries whose {}
 * placeholders are filled from the arguments, and reads them back through getInnerLogs with Grid
 * filters. Then it deletes two by id and empties the log again. Each step depends on the rows the
 * earlier steps left.
 */
package com.jaltatia.ignite.tlog.core;

import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.domain.bean.InnerLog;
import com.jaltatia.ignite.tlog.core.domain.dto.LogDeleteDTO;
import com.jaltatia.ignite.tlog.core.service.IInnerLogService;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest
class InnerLogServiceTest {

    @Autowired
    private IInnerLogService service;

    @Test
    void logQueryAndDelete() {
        // Empties first so rows from other runs don't enter the expected lists.
        service.cleanInnerLogs();
        // Read before writing, so the window from now to now + 60 covers all three entries.
        int now = TimeUtils.currentTimeSecond();
        service.log("alice", "device {} added by {}", "10.83.0.1", "alice");
        service.log("bob", "rule changed");
        service.logWithoutUser("backup {} done", 3);

        List<InnerLog> all = logs(new Grid<>());
        // Entries come back newest first, so the last write, "backup 3 done", leads.
        assertEquals(Arrays.asList("backup 3 done", "rule changed", "device 10.83.0.1 added by alice"),
                all.stream().map(InnerLog::getContent).collect(Collectors.toList()));
        // logWithoutUser stores a null user and type 1.
        assertNull(all.get(0).getUser());
        assertEquals(1, all.get(0).getType());

        Grid<InnerLog> byUser = new Grid<>();
        // "ali" is only part of "alice", yet it must select her entry.
        byUser.addFilterAnd("user", "ali");
        assertEquals(Arrays.asList("alice"), logs(byUser).stream().map(InnerLog::getUser).collect(Collectors.toList()));

        Grid<InnerLog> byTime = new Grid<>();
        byTime.addFilterAnd("startTime", String.valueOf(now));
        byTime.addFilterAnd("endTime", String.valueOf(now + 60));
        assertEquals(3, logs(byTime).size());
        // The same keys are set again; a start after every write, with an empty end, must find
        // nothing.
        byTime.addFilterAnd("startTime", String.valueOf(now + 61));
        byTime.addFilterAnd("endTime", "");
        assertEquals(0, logs(byTime).size());
        Grid<InnerLog> bad = new Grid<>();
        bad.addFilterAnd("startTime", "yesterday");
        bad.addFilterOr("startTime", "");
        // A non-numeric startTime makes getInnerLogs return INVALID_PARAMS itself instead of a
        // result holding a grid.
        assertEquals(ApiResult.INVALID_PARAMS, service.getInnerLogs(bad));

        LogDeleteDTO delete = new LogDeleteDTO();
        // The two newest entries, backup and rule change, are deleted, so only alice's remains.
        delete.setLogIds(Arrays.asList(all.get(0).getId(), all.get(1).getId()));
        service.deleteInnerLogs(delete);
        assertEquals(Arrays.asList("alice"), logs(new Grid<>()).stream().map(InnerLog::getUser).collect(Collectors.toList()));
        service.cleanInnerLogs();
        assertEquals(0, logs(new Grid<>()).size());
    }

    @SuppressWarnings("unchecked")
    private List<InnerLog> logs(Grid<InnerLog> grid) {
        // The cast holds only for valid filters; with invalid ones the result is INVALID_PARAMS,
        // so this helper must not be given them.
        return ((Grid<InnerLog>) service.getInnerLogs(grid).getResult()).getList();
    }
}
