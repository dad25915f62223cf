/*
 * Flow-log service over BaseAutoLogService, wired with the flow DAO and the FLOW type. It also
 * sums upstream and downstream traffic per address over a time window. Those sums read the current
 * flow table and, when the current table is still small, the previous one too.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.dao.FlowJdbcDao;
import com.jaltatia.ignite.tlog.core.autotables.dao.model.FlowLogJdbc;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;
import com.jaltatia.ignite.tlog.core.domain.bean.DstIpTotalFlow;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoFlowLogService extends BaseAutoLogService<FlowLogJdbc> {
  private static final Logger log = LoggerFactory.getLogger(AutoFlowLogService.class);
  @Autowired
  private TableDetailsImpl tableDetails;

  @Autowired
  private TableInfoRepository tableInfoRepository;

  @Autowired
  private FlowJdbcDao flowJdbcDao;

  /**
   * Same type passed to setType, used here to look up the current and previous table names.
   */
  private static TLog.LOG_TYPE logType = TLog.LOG_TYPE.FLOW;

  /**
   * Runs after field injection, so the autowired fields are set before they are handed to the
   * base-class setters.
   */
  @PostConstruct
  private void init() {
    setJdbcDao(flowJdbcDao);
    setTableDetails(tableDetails);
    setTableInfoRepository(tableInfoRepository);
    setType(TLog.LOG_TYPE.FLOW);
  }

  /**
   * Returns per-source-IP sums of upflow and downflow for rows with time in [time, endTime). For
   * example, 1000 and 2000 give "WHERE TIME >=1000 AND TIME<2000".
   */
  public List<DstIpTotalFlow> getTotalFlowByTime(int time,int endTime) {
    List<DstIpTotalFlow> finalResult = new ArrayList<>();
    String lastTableName = tableDetails.getLastTableName(logType);
    String tableName = tableDetails.getCurTableName(logType);
    // The previous table is read only if one exists and the current table holds fewer than 200000
    // rows. Its results come first in the list.
    if(lastTableName != null && (DbConnectUtils.count(tableName,";")<200000)){
      String lastTableSql = "SELECT src_ip AS srcIp,SUM(upflow) AS upflow,SUM(downflow) AS downflow "
                  + " FROM " + lastTableName
                  + "  WHERE TIME >=" + time + " AND TIME<" + endTime
                  + " GROUP BY src_ip;";
      finalResult.addAll(DbConnectUtils.getFlowSumQuery(lastTableSql));
    }
    String sql = "SELECT src_ip AS srcIp,SUM(upflow) AS upflow,SUM(downflow) AS downflow "
            + " FROM " + tableName
            + "  WHERE TIME >=" + time + " AND TIME<" + endTime
            + " GROUP BY src_ip;";
    // Results are appended, not merged, so an IP present in both tables appears twice with
    // separate sums.
    finalResult.addAll(DbConnectUtils.getFlowSumQuery(sql));
    return finalResult;
  }

  /**
   * Same as getTotalFlowByTime but groups by device_ip. The device address is returned under the
   * srcIp alias, so callers read it from the srcIp field.
   */
  public List<DstIpTotalFlow> getTotalDeviceFlowByTime(int time,int endTime) {
    List<DstIpTotalFlow> finalResult = new ArrayList<>();
    String lastTableName = tableDetails.getLastTableName(logType);
    String tableName = tableDetails.getCurTableName(logType);
    if(lastTableName != null && (DbConnectUtils.count(tableName,";")<200000)){
      //通过时间周期，获取每个不同方向的设备上下行总流量
      String lastTableSql = "SELECT device_ip AS srcIp,SUM(upflow) AS upflow,SUM(downflow) AS downflow "
              + " FROM " + lastTableName
              + "  WHERE TIME >=" + time + " AND TIME<" + endTime
              + " GROUP BY device_ip;";
      finalResult.addAll(DbConnectUtils.getFlowSumQuery(lastTableSql));
    }
    //通过时间周期，获取每个不同方向的设备上下行总流量
    String sql = "SELECT device_ip AS srcIp,SUM(upflow) AS upflow,SUM(downflow) AS downflow "
            + " FROM " + tableName
            + "  WHERE TIME >=" + time + " AND TIME<" + endTime
            + " GROUP BY device_ip;";
    finalResult.addAll(DbConnectUtils.getFlowSumQuery(sql));
    return finalResult;
  }
}
