package com.jaltatia.ignite.tlog.core.service;

import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.domain.dto.LogDeleteDTO;

public interface IInnerLogService {

    void log(String user, String content, Object... params);

    /**
     * Like log, but it takes and records no user.
     */
    void logWithoutUser( String content, Object... params);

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
