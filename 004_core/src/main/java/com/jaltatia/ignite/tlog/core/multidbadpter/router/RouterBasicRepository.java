/*
 * Spreads router audit logs over three interchangeable tables, each behind its own repository, and
 * treats them as one store. A post-construct step fills the static repository list and name map
 * that every other method reads, so nothing here works before it runs. getReposite and the backup
 * methods pick one table by comparing row counts with DB_MAX_NUM and by each table's newest time.
 * findAll and findAllPageHandle merge one page across the tables, newest first, while saveAll and
 * getCurrentBean follow whichever table MultiDbTask reports as current.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.router;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbFctory;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbTask;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog1;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.router.bean.RouterAuditLog3;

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
public class RouterBasicRepository implements MultiDbFctory<RouterAuditLogRepository,RouterAuditLog> {
    private static final Logger log = LoggerFactory.getLogger(RouterBasicRepository.class);
    @Autowired
    private RouterAuditLogRepository1 routerAuditLogRepository1;
    @Autowired
    private RouterAuditLogRepository2 routerAuditLogRepository2;
    @Autowired
    private RouterAuditLogRepository3 routerAuditLogRepository3;
    @Autowired
    private MultiDbTask multiDbTask;
    /**
     * Static, so all instances share it; it is filled once in getRepositeArray in the order 1, 2,
     * 3, and index 0 is the fallback table in findAll.
     */
    private static List<RouterAuditLogRepository> repositeList = new ArrayList<>(3);
    /**
     * Maps each repository to the name getCurrentBean switches on; lookups go by the repository
     * object MultiDbTask returns.
     */
    private static HashMap<RouterAuditLogRepository, String> beanRepositeHashMap  = new HashMap<>();;
    /**
     * Row count at which a table counts as full: getReposite stops preferring it, and only full
     * tables are picked for backup and truncation.
     */
    private static  final  long   DB_MAX_NUM = 10000000;
    @Override
    public RouterAuditLogRepository getReposite() {
        // 获取空闲的表
        List<RouterAuditLogRepository> result0 = repositeList.stream().filter(repositeIns -> repositeIns.count()==0).collect(Collectors.toList());
        // Only when all three are empty is the first returned; with one or two empty, those still
        // pass the next filter but rank lowest by count, so counts 0, 500, 0 pick the 500-row
        // table.
        if (result0.size() == 3){
            return result0.get(0);
        }
        // 数据小于阈值的最大表
        List<RouterAuditLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count()<DB_MAX_NUM).sorted(Comparator.comparingLong(CrudRepository::count)).collect(Collectors.toList());
        if (result.size() > 0){
            // Sorted by count ascending, so the last entry is the fullest table still under the
            // threshold: counts 0, 500 and 9,000,000 pick the third.
            return result.get(result.size()-1);
        }
        //  数据大于阈值的表并按插入时间排序
        List<RouterAuditLogRepository> result2 = repositeList.stream().sorted(Comparator.comparingLong(RouterAuditLogRepository::getMaxTime)).collect(Collectors.toList());
        // Every table is full here, and the one holding the newest time is returned.
        return result2.get(result2.size() - 1);
    }

    public  void  truncateTable(){
        routerAuditLogRepository1.truncateTable();
        routerAuditLogRepository2.truncateTable();
        routerAuditLogRepository3.truncateTable();
    }

    @Override
    public  long  count(){
       // Total rows across the three tables, from three separate count queries.
       return routerAuditLogRepository1.count()+routerAuditLogRepository2.count()+routerAuditLogRepository3.count();
    }

    @Override
    public   void   backUpTruncate(){
        // 数据大于阈值的表并按插入时间排序
        List<RouterAuditLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count()>=DB_MAX_NUM).sorted(Comparator.comparingLong(RouterAuditLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size() > 0){
            // The full table with the smallest newest time, the oldest one, is emptied; when no
            // table is full nothing happens.
            result.get(0).truncateTable();
         }
    }
    /**
     * Selects the same table as backUpTruncate and returns its name, or null if none is full; call
     * it before the truncate, since an emptied table no longer passes the filter.
     */
    @Override
    public  String getBackUpDbName(){
        // 数据大于阈值的表并按插入时间排序
        List<RouterAuditLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count()>=DB_MAX_NUM).sorted(Comparator.comparingLong(RouterAuditLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size() > 0){
            return result.get(0).getBackUpDbName();
        }
        return null;
    }

    public  Grid<RouterAuditLog>  findAll(Grid<RouterAuditLog> grid) {
        Grid<RouterAuditLog> result = new Grid();
        long startTime;
        long endTime;
        // Filter times must be Integer values to pass the cast and are compared as epoch seconds;
        // a missing start means 0 and a missing end means now.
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
        // Keeps non-empty tables whose time range overlaps startTime to endTime, sorted by newest
        // time ascending, so the last entry is the newest table.
        List<RouterAuditLogRepository> filteresult = repositeList.stream().filter(repositeIns -> (repositeIns.count()>0) && (repositeIns.getMaxTime() >= startTime) && (repositeIns.getMinTime() <=endTime)).sorted(Comparator.comparingLong(RouterAuditLogRepository::getMaxTime)).collect(Collectors.toList());
        int  sizes = filteresult.size();
        if (sizes == 1){
            result = filteresult.get(0).findAll(grid);
        }else if (sizes == 2){
            // With two tables the newer one is paged first with the caller's start and limit, and
            // the older one supplies whatever the page still lacks.
            RouterAuditLogRepository newerDb = filteresult.get(1);
            //　第一张表的操作
            Grid newgrid = new Grid();
            // The newer table is queried on a copy, so the caller's grid keeps the original start
            // and limit for the arithmetic below; the caller's grid itself is changed afterwards.
            BeanUtils.copyProperties(grid,newgrid);
            Grid<RouterAuditLog> firstresult = newerDb.findAll(newgrid);
            int firstSize = firstresult.getList().size();
            // 赛出剩余数　then  去第二张表找记录
           int  nextLimit =  grid.getLimit() - firstSize;
            if (nextLimit > 0){
                 grid.setLimit(nextLimit);
                 // Start moves past the newer table's matches: limit 20, start 100, newer total
                 // 105 and 5 rows returned give limit 15 and start 0 in the older table; start 120
                 // with no rows returned gives start 15.
                 long  newstart = grid.getStart() + firstSize - firstresult.getTotal();
                grid.setStart(newstart>0?newstart:0);
                RouterAuditLogRepository olderDb = filteresult.get(0);
                Grid<RouterAuditLog> nextresult = olderDb.findAll(grid);
                // Totals are summed so the merged grid counts matches in both tables, and the
                // older rows follow the newer ones in the list.
                firstresult.setTotal(firstresult.getTotal()+nextresult.getTotal());
                firstresult.setList(addAll(firstresult.getList(),nextresult.getList()));
            }else {
                // The page is already full, so the older table is asked for one row only to learn
                // its total, which is added to the count.
                grid.setLimit(1);
                grid.setStart(0);
                RouterAuditLogRepository olderDb = filteresult.get(0);
                Grid<RouterAuditLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal()+nextresult.getTotal());
            }
            result = firstresult;
        }else if (sizes == 3){
             // All three tables overlap, so paging is left to the interface helper, which gets the
             // tables oldest first.
             result = MultiDbFctory.findAllNewestFirst(filteresult, grid);
        }else{
          // 其余情况只查第一张表
             result = repositeList.get(0).findAll(grid);
        }
        // When no table matches, the code falls through to the first repository with the grid
        // unchanged, and that table's own result is returned.
        return  result;
    }

    /**
     * Returns a new list with the first list's rows followed by the second's; a null first list
     * counts as empty, but the second must not be null.
     */
    private List<RouterAuditLog> addAll(List<RouterAuditLog> result1, List<RouterAuditLog> result2){
        List<RouterAuditLog> result = new ArrayList<>();
        if (null  == result1){
            result1 = new ArrayList<>();
        }
        result.addAll(result1);
        result.addAll(result2);
        return result;
    }


    /**
     * Pages by id arithmetic rather than query paging: start counts rows back from a table's
     * highest id, tables are walked newest first, and ids are treated as consecutive positions.
     * With no non-empty table the list comes back empty.
     */
    public List<RouterAuditLog> findAllPageHandle(Grid<RouterAuditLog> grid){
         List<RouterAuditLog> result = new ArrayList<>();
         List<RouterAuditLogRepository> filterresult = repositeList.stream().filter(repositeIns -> (repositeIns.count()>0)).sorted(Comparator.comparingLong(RouterAuditLogRepository::getMaxTime)).collect(Collectors.toList());
         // 查看记录数
         long offset=0,offcount;
        if (filterresult.size() == 1){
            RouterAuditLogRepository firstDb = filterresult.get(filterresult.size() - 1);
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
             // offset holds the rows still needed and offcount the rows of newer tables already
             // passed, so start can be measured in this table's ids. For example, newest table
             // highest id 50 with 50 rows, older highest id 1000, start 60, limit 10: the newest
             // is skipped (offcount 50), then ids 981 to 990 come from the older table.
             for (int i = filterresult.size() - 1; i >= 0; i--) {
                 RouterAuditLogRepository repository = filterresult.get(i);
                 Object firstId = repository.getFirstId();
                 if ((offcount + Long.valueOf(firstId.toString()) - grid.getStart()) >= 0) {
                     //  一页数据的都在本张表
                     long endId = offcount + Long.valueOf(firstId.toString()) - grid.getStart();
                     long stId = endId - offset;
                     if (stId >= 0) {
                         List<RouterAuditLog> logList = repository.findAllByIds(stId + 1, endId);
                         result.addAll(logList);
                         break;
                     } else {
                         // 一页数据在两个表
                         List<RouterAuditLog> logList = repository.findAllByIds(0, endId);
                         result.addAll(logList);
                         // The page straddles this table: everything up to endId is taken, the
                         // shortfall carries to the next older table, and offcount grows by this
                         // table's rows not taken.
                         offset = offset - logList.size();
                         offcount = offcount + repository.count() - logList.size();
                     }
                 } else {
                     offcount = offcount + repository.count();
                 }
             }
         }
         return  result;
    }

    @PostConstruct
    private  void   getRepositeArray(){
        repositeList.add(routerAuditLogRepository1);
        repositeList.add(routerAuditLogRepository2);
        repositeList.add(routerAuditLogRepository3);
        beanRepositeHashMap.put(routerAuditLogRepository1, "routerlog1");
        beanRepositeHashMap.put(routerAuditLogRepository2, "routerlog2");
        beanRepositeHashMap.put(routerAuditLogRepository3, "routerlog3");
    }

    @Override
    public void saveAll(List list) {
        // Writes go to whichever table MultiDbTask reports as current for router audit logs, not
        // to the one getReposite would choose.
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.ROUTER_AUDIT);
        rs.saveAll(list);
    }

    @Override
    public RouterAuditLog getCurrentBean() {
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.ROUTER_AUDIT);
        String beanStr = beanRepositeHashMap.get(rs);
        RouterAuditLog fl;
        // The returned bean class matches the current table's name, and any name other than the
        // three gets the first bean class.
        switch (beanStr) {
            case "routerlog1":
                fl = new RouterAuditLog1();
                break;
            case "routerlog2":
                fl = new RouterAuditLog2();
                break;
            case "routerlog3":
                fl = new RouterAuditLog3();
                break;
            default:
                fl = new RouterAuditLog1();
                break;
        }
        return fl;
    }
}
