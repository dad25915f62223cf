/*
 * Specializes BaseAutoLogService for EmailLogJdbc rows. It passes in the email DAO, table details
 * and table-info repository, and tags the service with the EMAIL log type.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.dao.EmailJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.EmailLogJdbc;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AutoEmailLogService extends BaseAutoLogService<EmailLogJdbc> {
  @Autowired
  private TableDetailsImpl tableDetails;

  @Autowired
  private TableInfoRepository tableInfoRepository;

  @Autowired
  private EmailJdbcDao emailJdbcDao;

  /**
   * Runs after field injection, so the autowired fields are set before they are handed to the
   * base-class setters.
   */
  @PostConstruct
  private void init() {
    setJdbcDao(emailJdbcDao);
    setTableDetails(tableDetails);
    setTableInfoRepository(tableInfoRepository);
    setType(TLog.LOG_TYPE.EMAIL);
  }
}
