/*
 * Specializes BaseAutoLogService for OperateLogJdbc rows. It passes in the operate DAO, table
 * details and table-info repository, and tags the service with the OPERATE log type.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.dao.OperateJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.OperateLogJdbc;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoOperateLogService extends BaseAutoLogService<OperateLogJdbc> {

  private static final Logger log = LoggerFactory.getLogger(AutoOperateLogService.class);
  @Autowired
  private TableDetailsImpl tableDetails;

  @Autowired
  private TableInfoRepository tableInfoRepository;

  @Autowired
  private OperateJdbcDao operateJdbcDao;

  /**
   * Runs after field injection, so the autowired fields are set before they are given to the base
   * class. The base class needs these collaborators in place before any of its operations run.
   */
  @PostConstruct
  private void init() {
    setJdbcDao(operateJdbcDao);
    setTableDetails(tableDetails);
    setTableInfoRepository(tableInfoRepository);
    setType(TLog.LOG_TYPE.OPERATE);
  }
}
