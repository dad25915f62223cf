/*
 * Specializes BaseAutoLogService for RouterLogJdbc rows. It passes in the router DAO, table
 * details and table-info repository, and tags the service with the ROUTER_AUDIT log type.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.dao.RouterJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.RouterLogJdbc;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoRouterLogService extends BaseAutoLogService<RouterLogJdbc> {
  private static final Logger log = LoggerFactory.getLogger(AutoRouterLogService.class);
  @Autowired
  private TableDetailsImpl tableDetails;

  @Autowired
  private TableInfoRepository tableInfoRepository;

  @Autowired
  private RouterJdbcDao routerJdbcDao;

  /**
   * Runs after field injection, so the autowired fields are set before they are given to the base
   * class. The base class needs these collaborators in place before any of its operations run.
   */
  @PostConstruct
  private void init() {
    setJdbcDao(routerJdbcDao);
    setTableDetails(tableDetails);
    setTableInfoRepository(tableInfoRepository);
    setType(TLog.LOG_TYPE.ROUTER_AUDIT);
  }
}
