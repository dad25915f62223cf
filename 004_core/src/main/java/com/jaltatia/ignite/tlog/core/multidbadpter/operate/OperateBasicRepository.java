/*
 * Spreads operate log records across three tables behind their own repositories and reads them
 * back as if they were one. getRepositeArray fills the shared static list in the order 1, 2, 3
 * after injection, and the methods that choose a table walk that list, ranking tables by row count
 * and by their latest time value. Writes go to whichever table MultiDbTask reports as current. The
 * two query methods page from the newest table first and carry the remaining offset into older
 * tables.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.operate;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbFctory;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbTask;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog1;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog3;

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

/**
 * 动态选择表,拆分表mysql <br>
 */
@Component
public class OperateBasicRepository implements MultiDbFctory<OperateLogRepository, OperateLog> {

    private static final Logger log = LoggerFactory.getLogger(OperateBasicRepository.class);
    @Autowired
    private OperateLogRepository1 operateLogRepository1;

    @Autowired
    private OperateLogRepository2 operateLogRepository2;

    @Autowired
    private OperateLogRepository3 operateLogRepository3;

    @Autowired
    private MultiDbTask multiDbTask;

    /**
     * Order 1, 2, 3 matters: when getReposite finds all three tables empty, and when findAll finds
     * no overlapping table, index 0 is used.
     */
    private static List<OperateLogRepository> repositeList = new ArrayList<>(3);

    /**
     * Keys that getCurrentBean turns into the matching entity subclass.
     */
    private static HashMap<OperateLogRepository, String> beanRepositeHashMap = new HashMap<>();

    /**
     * Ten million rows marks a table as full: getReposite stops choosing it, and backUpTruncate
     * may empty it.
     */
    private static final long DB_MAX_NUM = 10000000L;

    /**
     * With all three tables empty it returns repository 1. Otherwise it returns the fullest table
     * still under DB_MAX_NUM, so one table fills before the next is used; counts of 9,999,000, 200
     * and 0 give the first. When all are full it returns the one with the latest time. Each
     * count() is its own query.
     */
    @Override
    public OperateLogRepository getReposite() {
        List<OperateLogRepository> result0 = repositeList.stream().filter(repositeIns -> repositeIns.count() == 0L).collect(Collectors.toList());
        if (result0.size() == 3) {
            return result0.get(0);
        }
        List<OperateLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count() < DB_MAX_NUM).sorted(Comparator.comparingLong(CrudRepository::count)).collect(Collectors.toList());
        if (result.size() > 0) {
            return result.get(result.size() - 1);
        }
        List<OperateLogRepository> result2 = repositeList.stream().sorted(Comparator.comparingLong(OperateLogRepository::getMaxTime)).collect(Collectors.toList());
        return result2.get(result2.size() - 1);
    }

    public void truncateTable() {
        operateLogRepository1.truncateTable();
        operateLogRepository2.truncateTable();
        operateLogRepository3.truncateTable();
    }

    @Override
    public long count() {
        return operateLogRepository1.count() + operateLogRepository2.count() + operateLogRepository3.count();
    }

    /**
     * Of the full tables, it empties the one whose latest time is oldest, and it does nothing
     * while none has reached DB_MAX_NUM.
     */
    @Override
    public void backUpTruncate() {
        List<OperateLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count() >= DB_MAX_NUM).sorted(Comparator.comparingLong(OperateLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size() > 0) {
            result.get(0).truncateTable();
        }
    }

    /**
     * @param
     * @return java.lang.String
     * @description 获取最早一张表名称
     */
    @Override
    public String getBackUpDbName() {
        // The selection matches backUpTruncate's, so while counts are unchanged this names the
        // table that method would empty; null means none is full.
        List<OperateLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count() >= DB_MAX_NUM).sorted(Comparator.comparingLong(OperateLogRepository::getMaxTime)).collect(Collectors.toList());
        if (result.size() > 0) {
            return result.get(0).getBackUpDbName();
        }
        return null;
    }

    /**
     * @param grid
     * @return com.jaltatia.ignite.jeelib.domain.Grid<com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog>
     * @description 获取多张表列表 不支持多表分页查询，返回数据size大小可能有偏差
     */
    public Grid<OperateLog> findAll(Grid<OperateLog> grid) {
        Grid<OperateLog> result = new Grid<>();
        long startTime;
        // Filter values must be Integer seconds; a missing endTime defaults to the current time in
        // seconds.
        if (grid.getFilterAnd().containsKey("startTime")) {
            startTime = ((Integer) grid.getFilterAnd().get("startTime")).intValue();
        } else {
            startTime = 0L;
        }
        long endTime;
        if (grid.getFilterAnd().containsKey("endTime")) {
            endTime = ((Integer) grid.getFilterAnd().get("endTime")).intValue();
        } else {
            endTime = System.currentTimeMillis() / 1000;
        }
        // Keeps the non-empty tables whose time span overlaps the range, sorted by latest time, so
        // the last element is the newest.
        List<OperateLogRepository> filteresult = repositeList.stream().filter(repositeIns -> repositeIns.count() > 0L && repositeIns.getMaxTime() >= startTime && repositeIns.getMinTime() <= endTime).sorted(Comparator.comparingLong(OperateLogRepository::getMaxTime)).collect(Collectors.toList());
        int sizes = filteresult.size();
        if (sizes == 1) {
            result = filteresult.get(0).findAll(grid);
        } else if (sizes == 2) {
            OperateLogRepository newerDb = filteresult.get(1);
            Grid newgrid = new Grid();
            BeanUtils.copyProperties(grid, newgrid);
            Grid<OperateLog> firstresult = newerDb.findAll(newgrid);
            int firstSize = firstresult.getList().size();
            int nextLimit = grid.getLimit() - firstSize;
            if (nextLimit > 0) {
                // These setters change the caller's grid.
                grid.setLimit(nextLimit);
                // Start 20, limit 10 and a newer total of 25 return 5 rows, so the older table
                // gives 5 more from 20 + 5 - 25 = 0; with start 40 the newer gives none and the
                // older starts at 15.
                long newstart = grid.getStart() + firstSize - firstresult.getTotal();
                grid.setStart(newstart > 0 ? newstart : 0);
                OperateLogRepository olderDb = filteresult.get(0);
                Grid<OperateLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal() + nextresult.getTotal());
                firstresult.setList(addAll(firstresult.getList(), nextresult.getList()));
            } else {
                // The page is already full, so the older table is read for one row only to add its
                // total.
                grid.setLimit(1);
                grid.setStart(0L);
                OperateLogRepository olderDb = filteresult.get(0);
                Grid<OperateLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal() + nextresult.getTotal());
            }
            result = firstresult;
        } else if (sizes == 3) {
            result = MultiDbFctory.findAllNewestFirst(filteresult, grid);
        } else {
            // With no overlapping table, only operateLogRepository1 is queried and the total
            // covers that table alone.
            result = repositeList.get(0).findAll(grid);
        }
        return result;
    }

    /**
     * Only result1 may be null; it then counts as empty.
     */
    private List<OperateLog> addAll(List<OperateLog> result1, List<OperateLog> result2) {
        List<OperateLog> result = new ArrayList<>();
        if (result1 == null) {
            result1 = new ArrayList<>();
        }
        result.addAll(result1);
        result.addAll(result2);
        return result;
    }

    /**
     * @param grid
     * @return java.util.List<com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog>
     * @description 按id区间在多张表中进行分页列表查询,效果和findAll一样{@see findAll}
     */
    public List<OperateLog> findAllPageHandle(Grid<OperateLog> grid) {
        // Page positions become ids counted down from the newest table's largest id, so pages are
        // exact only where ids run without gaps.
        List<OperateLog> result = new ArrayList<>();
        // Empty tables are left out, so getFirstId is never null below; the loop walks from the
        // newest.
        List<OperateLogRepository> filterresult = repositeList.stream().filter(repositeIns -> repositeIns.count() > 0L).sorted(Comparator.comparingLong(OperateLogRepository::getMaxTime)).collect(Collectors.toList());
        long offset; // 记录从指定表开始获取数据的数目
        if (filterresult.size() == 1) {
            OperateLogRepository firstDb = filterresult.get(filterresult.size() - 1);
            Object firstId = firstDb.getFirstId();
            // Largest id 500, start 20 and limit 10 give ids 471 to 480, both ends included.
            long endId = Long.valueOf(firstId.toString()) - grid.getStart();
            long stId = endId - grid.getLimit();
            result = firstDb.findAllByIds(stId < 0 ? 0 : stId + 1, endId); // 查询指定区间的id
        } else if (filterresult.size() > 1) {
            offset = grid.getLimit();
            long offcount = 0;// 记录前几张表的的数据总数
            for (int i = filterresult.size() - 1; i >= 0; i--) {
                OperateLogRepository repository = filterresult.get(i);
                Object firstId = repository.getFirstId();
                // offcount holds the rows of newer tables already passed. Newest table with ids 1
                // to 30, older up to 100, start 25, limit 10: the newest gives ids 1 to 5, offset
                // drops to 5, offcount becomes 25, and the older gives ids 96 to 100.
                if (offcount + Long.valueOf(firstId.toString()) - grid.getStart() >= 0) { // 判断是否从当前表开始查找数据,以及查到的数据是否含有对应的
                    long endId = offcount + Long.valueOf(firstId.toString()) - grid.getStart();
                    long stId = endId - offset;
                    if (stId >= 0) { // 当前表是否还需要继续查询
                        List<OperateLog> logList = repository.findAllByIds(stId + 1, endId); // 查询指定区间的id
                        result.addAll(logList);
                        return result;
                    } else {
                        List<OperateLog> logList = repository.findAllByIds(0, endId);
                        result.addAll(logList);
                        offset -= logList.size();
                        offcount = offcount + repository.count() - logList.size(); // 总的数据条数-查询的条数
                    }
                } else {
                    // The page begins below this table: with start 40 the 30-row table is skipped
                    // and the older one is read from id 90 down to 81.
                    offcount += repository.count();
                }
            }
        }
        return result;
    }

    /**
     * 初始化数组,
     */
    @PostConstruct
    private void getRepositeArray() {
        // Runs once after injection and fills the static list and map that the other methods read.
        repositeList.add(operateLogRepository1);
        repositeList.add(operateLogRepository2);
        repositeList.add(operateLogRepository3);
        beanRepositeHashMap.put(operateLogRepository1, "operatelog1");
        beanRepositeHashMap.put(operateLogRepository2, "operatelog2");
        beanRepositeHashMap.put(operateLogRepository3, "operatelog3");
    }

    /**
     * @param list
     * @return void
     * @description 批量写入当前表
     */
    @Override
    public void saveAll(List list) {
        // The batch goes to MultiDbTask's current table, not to the one getReposite would pick.
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.OPERATE);
        rs.saveAll(list);
    }

    /**
     * @param
     * @return com.jaltatia.ignite.tlog.core.multidbadpter.operate.bean.OperateLog
     * @description 自动获取当前需要写入的实体
     */
    @Override
    public OperateLog getCurrentBean() {
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.OPERATE);
        // The current repository must be one of the three keys registered in getRepositeArray; any
        // other key string falls to OperateLog1.
        String beanStr = beanRepositeHashMap.get(rs);
        OperateLog fl;
        switch (beanStr) {
            case "operatelog1":
                fl = new OperateLog1();
                break;
            case "operatelog2":
                fl = new OperateLog2();
                break;
            case "operatelog3":
                fl = new OperateLog3();
                break;
            default:
                fl = new OperateLog1();
        }
        return fl;
    }
}
