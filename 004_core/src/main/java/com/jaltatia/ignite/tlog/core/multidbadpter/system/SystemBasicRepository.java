/*
 * Presents three system log tables, each behind its own repository, as one store for saving,
 * counting, paging and rotation. The post-construct method fills a static list and name map that
 * all other methods depend on. Table choice compares row counts with DB_MAX_NUM and each table's
 * newest time. Reads merge pages from the tables whose time ranges overlap the request, newest
 * first, while saves and bean creation follow the table MultiDbTask marks as current for system
 * logs.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.system;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbFctory;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbTask;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog1;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.system.bean.SystemLog3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Component;

@Component
public class SystemBasicRepository implements MultiDbFctory<SystemLogRepository,SystemLog> {
    private static final Logger log = LoggerFactory.getLogger(SystemBasicRepository.class);
    @Autowired
    private SystemLogRepository1 systemLogRepository1;
    @Autowired
    private SystemLogRepository2 systemLogRepository2;
    @Autowired
    private SystemLogRepository3 systemLogRepository3;
    @Autowired
    private MultiDbTask multiDbTask;
    /**
     * Shared statically across instances and filled once in the order 1, 2, 3; index 0 is the
     * fallback table for findAll.
     */
    private static List<SystemLogRepository> repositeList = new ArrayList<>(3);
    /**
     * Repository to name map used by getCurrentBean to decide which entity subclass to create.
     */
    private static HashMap<SystemLogRepository, String> beanRepositeHashMap  = new HashMap<>();;
    /**
     * Tables at or above this many rows count as full and become candidates for backup and
     * truncation.
     */
    private static  final  long   DB_MAX_NUM = 10000000;
    @Override
    public SystemLogRepository getReposite() {
        // 获取空闲的表
        List<SystemLogRepository> result0 = repositeList.stream().filter(repositeIns -> repositeIns.count()==0).collect(Collectors.toList());
        // The first table is returned only if all three are empty; a single empty table is
        // otherwise outranked below by any non-empty table under the threshold.
        if (result0.size() == 3){
            return result0.get(0);
        }
        // 数据小于阈值的最大表
        List<SystemLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count()<DB_MAX_NUM).sorted(Comparator.comparingLong(CrudRepository::count)).collect(Collectors.toList());
        if (result.size() > 0){
            // The last entry after the ascending count sort is the fullest table below the
            // threshold, so writes keep filling one table until it reaches DB_MAX_NUM.
            return result.get(result.size() - 1);
        }
        //  数据大于阈值的表并按插入时间排序
        List<SystemLogRepository> result2 = repositeList.stream().sorted(Comparator.comparingLong(SystemLogRepository::getMaxTime)).collect(Collectors.toList());
        // Reached only when every table is full, and it picks the one with the latest time.
        return result2.get(result2.size() - 1);
    }

    public  void  truncateTable(){
        systemLogRepository1.truncateTable();
        systemLogRepository2.truncateTable();
        systemLogRepository3.truncateTable();
    }

    @Override
    public  long  count(){
       // Sum of three count queries, one per table.
       return systemLogRepository1.count()+ systemLogRepository2.count()+ systemLogRepository3.count();
    }

    @Override
    public   void   backUpTruncate(){
        // 数据大于阈值的表并按插入时间排序
        List<SystemLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count()>=DB_MAX_NUM).sorted(Comparator.comparingLong(SystemLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size() > 0){
            // Empties the full table whose newest time is earliest; does nothing if no table has
            // reached the threshold.
            result.get(0).truncateTable();
         }
    }
    /**
     * Uses the same filter and order as backUpTruncate, so it names the table that call would
     * empty, or returns null when none is full; once truncated, that table drops out of the
     * filter.
     */
    @Override
    public  String getBackUpDbName(){
        // 数据大于阈值的表并按插入时间排序
        List<SystemLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count()>=DB_MAX_NUM).sorted(Comparator.comparingLong(SystemLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size() > 0){
            return result.get(0).getBackUpDbName();
        }
        return null;
    }

    public  Grid<SystemLog>  findAll(Grid<SystemLog> grid) {
        Grid<SystemLog> result = new Grid();
        long startTime;
        long endTime;
        // Both bounds are cast from Integer and compared as seconds; without them the range runs
        // from 0 to the current epoch second.
        if (grid.getFilterAnd().containsKey("startTime")) {
            startTime = ((Integer) grid.getFilterAnd().get("startTime")).intValue();
        } else {
            startTime = 0;
        }
        if (grid.getFilterAnd().containsKey("endTime")) {
            endTime = ((Integer) grid.getFilterAnd().get("endTime")).intValue();
        } else {
            endTime = System.currentTimeMillis() / 1000;
        }
        // Only non-empty tables whose min and max times overlap the requested range remain,
        // ordered oldest to newest by their latest time.
        List<SystemLogRepository> filteresult = repositeList.stream().filter(repositeIns -> (repositeIns.count()>0) && (repositeIns.getMaxTime() >= startTime) && (repositeIns.getMinTime() <=endTime)).sorted(Comparator.comparingLong(SystemLogRepository::getMaxTime)).collect(Collectors.toList());
        int  sizes = filteresult.size();
        if (sizes == 1){
            result = filteresult.get(0).findAll(grid);
        }else if (sizes == 2){
            // The newer table fills the page first, and the older one is consulted for the
            // remainder and for its total.
            SystemLogRepository newerDb = filteresult.get(1);
            //　第一张表的操作
            Grid newgrid = new Grid();
            // A copy keeps the newer-table query apart from the limit and start rewritten on the
            // caller's grid below.
            BeanUtils.copyProperties(grid,newgrid);
            Grid<SystemLog> firstresult = newerDb.findAll(newgrid);
            int firstSize = firstresult.getList().size();
            // 赛出剩余数　then  去第二张表找记录
           int  nextLimit =  grid.getLimit() - firstSize;
            if (nextLimit > 0){
                 grid.setLimit(nextLimit);
                 // Skips the newer table's matches in the older one: start 30, limit 10, newer
                 // total 25 and 0 rows returned give start 5 and limit 10; start 20 with 5 rows
                 // returned gives start 0 and limit 5.
                 long  newstart = grid.getStart() + firstSize - firstresult.getTotal();
                grid.setStart(newstart>0?newstart:0);
                SystemLogRepository olderDb = filteresult.get(0);
                Grid<SystemLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal()+nextresult.getTotal());
                // The newer table's rows stay first in the merged list, and the total covers both
                // tables.
                firstresult.setList(addAll(firstresult.getList(),nextresult.getList()));
            }else {
                // No rows are needed from the older table, so a one-row query supplies just its
                // total.
                grid.setLimit(1);
                grid.setStart(0);
                SystemLogRepository olderDb = filteresult.get(0);
                Grid<SystemLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal()+nextresult.getTotal());
            }
            result = firstresult;
        }else if (sizes == 3){
             // Three overlapping tables are passed oldest first to the interface helper.
             result = MultiDbFctory.findAllNewestFirst(filteresult, grid);
        }else{
          // 其余情况只查第一张表
             result = repositeList.get(0).findAll(grid);
        }
        // With no matching table the first repository answers with the original grid.
        return  result;
    }

    /**
     * Concatenates into a new list, treating a null first list as empty; the second list must be
     * non-null.
     */
    private List<SystemLog> addAll(List<SystemLog> result1, List<SystemLog> result2){
        List<SystemLog> result = new ArrayList<>();
        if (null  == result1){
            result1 = new ArrayList<>();
        }
        result.addAll(result1);
        result.addAll(result2);
        return result;
    }


    /**
     * Maps start and limit onto id ranges, assuming ids in a table run consecutively down from its
     * highest id, and walks tables from newest to oldest; returns an empty list if every table is
     * empty.
     */
    public List<SystemLog> findAllPageHandle(Grid<SystemLog> grid){
         List<SystemLog> result = new ArrayList<>();
         List<SystemLogRepository> filterresult = repositeList.stream().filter(repositeIns -> (repositeIns.count()>0)).sorted(Comparator.comparingLong(SystemLogRepository::getMaxTime)).collect(Collectors.toList());
         // 查看记录数
         long offset=0,offcount;
        if (filterresult.size() == 1){
            SystemLogRepository firstDb = filterresult.get(filterresult.size() - 1);
            Object  firstIdValue = firstDb.getFirstId();
            // 本张表的开始id  找一页数据的最大起点
            long  endId = Long.valueOf(firstIdValue.toString()) -  grid.getStart();
            // Highest id 1000, start 20 and limit 10 give ids 971 to 980. The lower bound is
            // floored at 0.
            long  stId = endId - grid.getLimit();
            result = firstDb.findAllByIds(stId < 0?0:stId + 1, endId);
        }else if (filterresult.size() > 1) {
              offset = grid.getLimit();
              offcount = 0;
             // Example: newest table highest id 30 with 30 rows, older highest id 500, start 25,
             // limit 10: ids 1 to 5 come from the newest (offset drops to 5, offcount stays 25),
             // then ids 496 to 500 come from the older.
             for (int i = filterresult.size() - 1; i >= 0; i--) {
                 SystemLogRepository repository = filterresult.get(i);
                 Object firstId = repository.getFirstId();
                 if ((offcount + Long.valueOf(firstId.toString()) - grid.getStart()) >= 0) {
                     //  一页数据的都在本张表
                     long endId = offcount + Long.valueOf(firstId.toString()) - grid.getStart();
                     long stId = endId - offset;
                     if (stId >= 0) {
                         List<SystemLog> logList = repository.findAllByIds(stId + 1, endId);
                         result.addAll(logList);
                         break;
                     } else {
                         // 一页数据在两个表
                         List<SystemLog> logList = repository.findAllByIds(0, endId);
                         result.addAll(logList);
                         offset = offset - logList.size();
                         // offcount adds the rows of this table not returned, so the next table's
                         // ids line up with the remaining page.
                         offcount = offcount + repository.count() - logList.size();
                     }
                 } else {
                     // The whole table lies before the requested start, so its rows are counted
                     // and skipped.
                     offcount = offcount + repository.count();
                 }
             }
         }
         return  result;
    }

    @PostConstruct
    private  void   getRepositeArray(){
        repositeList.add(systemLogRepository1);
        repositeList.add(systemLogRepository2);
        repositeList.add(systemLogRepository3);
        beanRepositeHashMap.put(systemLogRepository1, "systemlog1");
        beanRepositeHashMap.put(systemLogRepository2, "systemlog2");
        beanRepositeHashMap.put(systemLogRepository3, "systemlog3");
    }

    @Override
    public void saveAll(List list) {
        // The target table comes from MultiDbTask for the system log type.
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.SYSTEM);
        rs.saveAll(list);
    }

    @Override
    public SystemLog getCurrentBean() {
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.SYSTEM);
        String beanStr = beanRepositeHashMap.get(rs);
        SystemLog fl;
        // Chooses the entity subclass matching the current table; names other than the three
        // default to the first subclass.
        switch (beanStr) {
            case "systemlog1":
                fl = new SystemLog1();
                break;
            case "systemlog2":
                fl = new SystemLog2();
                break;
            case "systemlog3":
                fl = new SystemLog3();
                break;
            default:
                fl = new SystemLog1();
                break;
        }
        return fl;
    }
}
