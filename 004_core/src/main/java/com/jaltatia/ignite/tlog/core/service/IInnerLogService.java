package com.jaltatia.ignite.tlog.core.service;

import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.domain.dto.LogDeleteDTO;

public interface IInnerLogService {

    void log(String action, String notes, Object... param);

    /**
     * Like log, but it takes no action argument and records no user.
     */
    void logWithoutUser( String notes, Object... param);

    /**
     * 获取内部日志
     * @param grid
     * @return
     */
    ApiResult getInnerLogs(Grid grid);

    /**
     * 清空内部日志
     * @return
     */
    ApiResult cleanInnerLogs();

    /**
     * Removes only the entries selected by logDeleteDTO, while cleanInnerLogs removes all.
     */
    ApiResult deleteInnerLogs(LogDeleteDTO logDeleteDTO);


}
