/*
 * Writes and manages internal log entries through InnerLogRepository. log and logWithoutUser
 * format a message in SLF4J style and save it stamped with the current time in seconds.
 * getInnerLogs returns a page of entries, newest id first. cleanInnerLogs truncates the table, and
 * deleteInnerLogs removes entries by id.
 */
package com.jaltatia.ignite.tlog.core.service.imple;

import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.jeelib.domain.Pair;
import com.jaltatia.ignite.tlog.core.dao.InnerLogRepository;
import com.jaltatia.ignite.tlog.core.domain.bean.InnerLog;
import com.jaltatia.ignite.tlog.core.domain.dto.LogDeleteDTO;
import com.jaltatia.ignite.tlog.core.service.IInnerLogService;
import com.jaltatia.ignite.tlog.core.utils.GridMapCheckerUtil;
import com.jaltatia.ignite.tlog.core.utils.TimeUtils;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.helpers.MessageFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InnerLogServiceImpl implements IInnerLogService {

    @Autowired
    private InnerLogRepository innerLogRepo;

    @Override
    public void log(String user, String content, Object... params) {
        InnerLog log = new InnerLog();
        // {} placeholders are filled in order from params, e.g. "user {} removed {}" with ("a", 3)
        // gives "user a removed 3".
        String message = MessageFormatter.arrayFormat(content, params).getMessage();

        log.setTime(TimeUtils.currentTimeSecond());
        log.setUser(user);
        log.setContent(message);

        innerLogRepo.save(log);
    }

    @Override
    public void logWithoutUser(String content, Object... params) {
        InnerLog log = new InnerLog();
        String message = MessageFormatter.arrayFormat(content, params).getMessage();

        log.setTime(TimeUtils.currentTimeSecond());
        log.setContent(message);
        // Type 1 marks entries written without a user. log() leaves the type unset.
        log.setType(1);

        innerLogRepo.save(log);
    }

    @Override
    public ApiResult getInnerLogs(Grid grid) {
        // A grid that fails the integer check returns INVALID_PARAMS before any query runs.
        if (!GridMapCheckerUtil.checkInteger(grid)) {
            return ApiResult.INVALID_PARAMS;
        }
        // Replaces any sort the caller set, so results always come in descending id order.
        Pair pair = new Pair("id", "desc");
        List<Pair> sort = new LinkedList<>();
        sort.add(pair);
        grid.setSort(sort);
        Grid<InnerLog> logGrid = innerLogRepo.findAll(grid);
        return new ApiResult(Errors.SUCCESS, logGrid);
    }

    @Override
    @Transactional
    public ApiResult cleanInnerLogs() {
        // Removes every entry, not just the page shown, inside a transaction.
        innerLogRepo.truncateTable();
        return ApiResult.SUCCESS;
    }

    @Override
    @Transactional
    public ApiResult deleteInnerLogs(LogDeleteDTO dto) {
        // Deletes every entry whose id is in the DTO's list.
        innerLogRepo.deleteAllByIds(dto.getLogIds());
        return ApiResult.SUCCESS;
    }

}
