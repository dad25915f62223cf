/*
 * Policy-log service over BaseAutoLogService, wired with the policy DAO and the POLICY type. It
 * also collects the security-policy values logged within a time range. Only tables whose recorded
 * time span overlaps the range are searched.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.creator.entity.TablesInfo;
import com.jaltatia.ignite.tlog.core.autotables.dao.PolicyJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.PolicyLogJdbc;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class AutoPolicyLogService extends BaseAutoLogService<PolicyLogJdbc> {
  private static final Logger log = LoggerFactory.getLogger(AutoPolicyLogService.class);
  @Autowired
  private TableDetailsImpl tableDetails;

  @Autowired
  private TableInfoRepository tableInfoRepository;

  @Autowired
  private PolicyJdbcDao policyJdbcDao;

  @PostConstruct
  private void init() {
    setJdbcDao(policyJdbcDao);
    setTableDetails(tableDetails);
    setTableInfoRepository(tableInfoRepository);
    setType(TLog.LOG_TYPE.POLICY);
  }

  /**
   * Type used to list this service's tables in the table-info repository.
   */
  private static TLog.LOG_TYPE logType = TLog.LOG_TYPE.POLICY;

  /**
   * Walks the POLICY tables newest-first and collects getSecurityPolicy from each row with time
   * between startTime and endTime inclusive. Duplicates are kept.
   */
  public List<String> findPolicies(long startTime,long endTime){
    //基于时间进行查询
    //只查询maxtime和mintime与时间范围有交集的动态表
    List<String> result = new ArrayList<>();
    List<TablesInfo> tableList = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(logType);
    // A table is kept only if it has rows, its max time is at least startTime, and its min time is
    // at most endTime. Example: a table spanning 100..200 overlaps 150..300 and is kept, but for
    // 250..300 its max of 200 is too low and it is dropped. Each table costs up to three DAO calls
    // here.
    List<TablesInfo> filterResult = tableList.stream().filter(tableInfo ->
            ((policyJdbcDao.count(tableInfo.getName())>0)
                    && (policyJdbcDao.getMaxTime(tableInfo.getName())>=startTime)
                    && (policyJdbcDao.getMinTime(tableInfo.getName())<=endTime)
            )
    ).collect(Collectors.toList());
    String exsql = "where time between "+startTime +" and "+endTime + ";";
    for(TablesInfo item:filterResult){
      List<PolicyLogJdbc> lists = DbConnectUtils.query(item.getName(),exsql,PolicyLogJdbc.class);
      if(!CollectionUtils.isEmpty(lists)){
        for(PolicyLogJdbc policyLog:lists){
          result.add(policyLog.getSecurityPolicy());
        }
      }
    }
    return result;
  }
}
