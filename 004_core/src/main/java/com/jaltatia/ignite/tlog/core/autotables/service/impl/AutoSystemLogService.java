/*
 * Specializes BaseAutoLogService for SystemLogJdbc rows. It passes in the system DAO, table
 * details and table-info repository, and tags the service with the SYSTEM log type.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.dao.SystemJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.SystemLogJdbc;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoSystemLogService extends BaseAutoLogService<SystemLogJdbc> {
  @Autowired
  private TableDetailsImpl tableDetails;

  @Autowired
  private TableInfoRepository tableInfoRepository;

  @Autowired
  private SystemJdbcDao systemJdbcDao;

  /**
   * Runs after field injection, so the autowired fields are set before they are handed to the
   * base-class setters.
   */
  @PostConstruct
  private void init() {
    setJdbcDao(systemJdbcDao);
    setTableDetails(tableDetails);
    setTableInfoRepository(tableInfoRepository);
    setType(TLog.LOG_TYPE.SYSTEM);
  }
}
