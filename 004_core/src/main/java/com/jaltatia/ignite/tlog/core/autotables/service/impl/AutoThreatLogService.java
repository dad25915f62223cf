/*
 * Specializes BaseAutoLogService for ThreatLogJdbc rows. It passes in the threat DAO, table
 * details and table-info repository, and tags the service with the THREAT log type.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.dao.ThreatJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.ThreatLogJdbc;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoThreatLogService extends BaseAutoLogService<ThreatLogJdbc> {
  @Autowired
  private TableDetailsImpl tableDetails;

  @Autowired
  private TableInfoRepository tableInfoRepository;

  @Autowired
  private ThreatJdbcDao threatJdbcDao;

  /**
   * Runs after field injection, so the autowired fields are set before they are handed to the
   * base-class setters.
   */
  @PostConstruct
  private void init() {
    setJdbcDao(threatJdbcDao);
    setTableDetails(tableDetails);
    setTableInfoRepository(tableInfoRepository);
    setType(TLog.LOG_TYPE.THREAT);
  }
}
