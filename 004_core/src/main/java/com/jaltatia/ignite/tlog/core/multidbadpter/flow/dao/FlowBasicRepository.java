/*
 * Spreads flow-log writes and reads over three repository beans and makes them look like one
 * store. A @PostConstruct hook fills the static list in the fixed order 1, 2, 3 and maps each
 * repository to a tag. getReposite picks a write target from row counts measured against a
 * 10,000,000-row cap. backUpTruncate and getBackUpDbName both pick the full repository whose
 * newest row is oldest. findAll and findAllPageHandle merge paged reads newest first, and saveAll
 * and getCurrentBean use whichever FLOW repository multiDbTask currently holds.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbFctory;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbTask;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog1;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.flow.dao.bean.FlowLog3;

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
public class FlowBasicRepository implements MultiDbFctory<FlowLogRepository, FlowLog> {
    private static final Logger log = LoggerFactory.getLogger(FlowBasicRepository.class);
    @Autowired
    private FlowLogRepository1 flowLogRepository1;
    @Autowired
    private FlowLogRepository2 flowLogRepository2;
    @Autowired
    private FlowLogRepository3 flowLogRepository3;
    @Autowired
    private MultiDbTask multiDbTask;


    /**
     * Filled once by getRepositeArray, so index 0 is repository 1. That index is the fallback in
     * getReposite and findAll, and the list is static, so every instance of this class shares it.
     */
    private static List<FlowLogRepository> repositeList = new ArrayList<>(3);
    /**
     * getCurrentBean reads this tag to build the FlowLog subclass that matches the current
     * repository's table.
     */
    private static HashMap<FlowLogRepository, String> beanRepositeHashMap = new HashMap<>();

    /**
     * Per-repository row cap: a repository with at least this many rows counts as full in
     * getReposite, backUpTruncate and getBackUpDbName.
     */
    private static final long DB_MAX_NUM = 10000000L;


    /**
     * Each stream below calls count() on every repository, so one call to this method runs several
     * count queries.
     */
    @Override
    public FlowLogRepository getReposite() {
        /********************************************容量均衡策略开始*********************************************/
        List<FlowLogRepository> result0 = repositeList.stream().filter(repositeIns -> repositeIns.count() == 0).collect(Collectors.toList());
        if (result0.size() == 3) { //当3个库都为空时候才生效
            return result0.get(0);//当都是空的时候,选择优先级最高仓库
        }

        // Keeps the repositories that are not full, sorted by ascending count, and returns the
        // last one, so writes keep filling the fullest unfilled repository. Example: counts 5M, 2M
        // and 10M keep 2M and 5M, and the 5M one is returned. Counts 10M, 0 and 0 keep
        // repositories 2 and 3; the stable sort leaves them in order, so repository 3 is returned.
        List<FlowLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count() < DB_MAX_NUM).sorted(Comparator.comparingLong(FlowLogRepository::count)).collect(Collectors.toList());
        if (result.size() > 0) {
            return result.get(result.size() - 1);//获取到未满仓库中count最大的仓库
        }
        // When every repository is full, the one with the largest max time wins.
        List<FlowLogRepository> result2 = repositeList.stream().sorted(Comparator.comparingLong(FlowLogRepository::getMaxTime)).collect(Collectors.toList());
        return result2.get(result2.size() - 1);//当所有仓库都已经存满的时候,获取到最新插入的库
        /********************************************容量均衡策略结束*********************************************/

    }

    /**
     * 清空数据
     */
    public void truncateTable() {
        // The tables are emptied one after another, and nothing here undoes an earlier truncate if
        // a later one fails.
        flowLogRepository1.truncateTable();
        flowLogRepository2.truncateTable();
        flowLogRepository3.truncateTable();
    }

    @Override
    public long count() {
        // Three separate count queries, so while writes are running the sum is not a single
        // snapshot.
        return (flowLogRepository1.count() + flowLogRepository2.count() + flowLogRepository3.count());
    }


    /**
     * 清空同仓库中最久未使用的一些数据
     */
    @Override
    public void backUpTruncate() {
        //找到占用容量大的库,咱们只按照时间清理数据
        List<FlowLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count() >= DB_MAX_NUM).sorted(Comparator.comparingLong(FlowLogRepository::getMaxTime)).collect(Collectors.toList());
        // Full repositories are sorted by ascending max time, so index 0 is the one whose newest
        // row is oldest. Only that one is emptied, and nothing happens when no repository has
        // reached the cap.
        if (result.size() > 0) {
            result.get(0).truncateTable();
        }
    }

    /**
     * 获取到备份仓库的名称
     * @return
     */
    @Override
    public String getBackUpDbName() {
        //找到占用容量大的库,咱们只按照时间清理数据
        List<FlowLogRepository> result = repositeList.stream().filter(repositeIns -> repositeIns.count() >= DB_MAX_NUM).sorted(Comparator.comparingLong(FlowLogRepository::getMaxTime)).collect(Collectors.toList());
        // Uses the same filter and sort as backUpTruncate, so it names the table that call would
        // empty; once emptied, that repository drops out of this list.
        if (result.size() > 0) {
            return result.get(0).getBackUpDbName();
        }
        // Null when no repository has reached the cap.
        return null;
    }


    /**
     * 查询所有的日志
     *
     * @param grid
     * @return
     */
    public Grid<FlowLog> findAll(Grid<FlowLog> grid) {
        Grid<FlowLog> result = new Grid<FlowLog>();
        long startTime;
        if (grid.getFilterAnd().containsKey("startTime")) {
            // The filter value must be an Integer; it is widened to long.
            startTime = (Integer) grid.getFilterAnd().get("startTime");
        } else {
            startTime = 0L;
        }

        long endTime;
        if (grid.getFilterAnd().containsKey("endTime")) {
            endTime = (Integer) grid.getFilterAnd().get("endTime");
        } else {
            // With no end filter, the range ends at the current epoch second.
            endTime = System.currentTimeMillis() / 1000;
        }

        // Keeps the non-empty repositories whose min to max time overlaps the requested range,
        // sorted so the last one is newest. The && short-circuits, so min and max are only queried
        // on non-empty repositories. Example: with start 100 and end 200, a repository spanning
        // 150 to 300 is kept and one spanning 250 to 300 is not.
        List<FlowLogRepository> filteresult = repositeList.stream().filter(repositeIns -> (repositeIns.count() > 0) && (repositeIns.getMaxTime() >= startTime) && (repositeIns.getMinTime() <= endTime)).sorted(Comparator.comparingLong(FlowLogRepository::getMaxTime)).collect(Collectors.toList());
        //第一步:找到当前排名最高的库
        int sizes = filteresult.size();
        // With zero overlapping repositories, only the first registered repository is queried.
        switch (sizes) {
            case 1:
                //如果只能找到一个库,如果start超出或者==count,则返回空
                result = filteresult.get(0).findAll(grid);
                break;

            case 2:
                FlowLogRepository newerDb = filteresult.get(1);//获取到最新的库
                //首先查询到第一库的数据
                Grid newgrid = new Grid();
                // The newer repository is queried on a property copy, which leaves grid free to
                // have its limit and start rewritten for the older one.
                BeanUtils.copyProperties(grid, newgrid);
                Grid<FlowLog> firstresult = newerDb.findAll(newgrid);
                int firstSize = firstresult.getList().size();
                //计算剩余容量是否超出limit
                int nextLimit = grid.getLimit() - firstSize;
                if (nextLimit > 0) {
                    //第一步修改limit
                    grid.setLimit(nextLimit);
                    //第二步修改start
                    long newstart = grid.getStart() + firstSize - firstresult.getTotal();
                    // A negative offset is clamped to 0.
                    grid.setStart(newstart > 0 ? newstart : 0);
                    FlowLogRepository olderDb = filteresult.get(0);
                    Grid<FlowLog> nextresult = olderDb.findAll(grid);
                    // The total is the sum of both repositories' matching counts.
                    firstresult.setTotal(firstresult.getTotal() + nextresult.getTotal());
                    firstresult.setList(addAll(firstresult.getList(), nextresult.getList()));
                } else {
                    //第一库已填满limit,第二库只用于统计总数
                    grid.setLimit(1);
                    grid.setStart(0);//偏移为0即可
                    FlowLogRepository olderDb = filteresult.get(0);
                    Grid<FlowLog> nextresult = olderDb.findAll(grid);
                    firstresult.setTotal(firstresult.getTotal() + nextresult.getTotal());
                }
                result = firstresult;
                break;

            case 0:
                //走第一个库
                result = repositeList.get(0).findAll(grid);
                break;

            default:
                // Three or more overlapping repositories go to the shared helper, still ordered by
                // ascending max time.
                result = MultiDbFctory.findAllNewestFirst(filteresult, grid);
                break;
        }

        return result;
    }

    /**
     * Returns a new list. A null first list counts as empty, but the second is added as is, so it
     * must not be null.
     */
    private List<FlowLog> addAll(List<FlowLog> result1, List<FlowLog> result2) {

        List<FlowLog> result = new ArrayList<>();
        if (result1 == null) {
            result1 = new ArrayList<>();
        }
        result.addAll(result1);
        result.addAll(result2);
        return result;

    }


    //手动分页的方式
    public Grid<FlowLog> findAllPageHandle(Grid<FlowLog> grid) {
        Grid<FlowLog> result = new Grid<FlowLog>();
        //1.获取到没有过滤条件的repository列表
        List<FlowLogRepository> filterresult = repositeList.stream().filter(repositeIns -> repositeIns.count() > 0).sorted(Comparator.comparingLong(FlowLogRepository::getMaxTime)).collect(Collectors.toList());
        long offset = 0;//剩余应该获取的id
        // The total counts every row in all three repositories, with no filters applied.
        long totalcount = repositeList.stream().mapToLong(CrudRepository::count).sum();
        result.setTotal(totalcount);

        if (filterresult.size() == 1) {
            FlowLogRepository firstDb = filterresult.get(filterresult.size() - 1);//倒数第一条正好
            Object firstId = firstDb.getFirstId();
            // Example: newest id 100, start 10, limit 20 requests ids 71 through 90. A start id
            // below 0 becomes 0.
            long endId = Long.valueOf(firstId.toString()) - grid.getStart();
            long stId = endId - grid.getLimit();
            List<FlowLog> flowList = firstDb.findAllByIds(stId < 0 ? 0 : stId + 1, endId);
            result.setList(flowList);
        } else if (filterresult.size() > 1) {

            // offset holds the rows still needed. offcount is added to each repository's highest
            // id so that start is measured from the newest row across all repositories.
            offset = grid.getLimit();
            long offcount = 0L;

            for (int i = filterresult.size() - 1; i >= 0; i--) {
                FlowLogRepository repository = filterresult.get(i);
                Object firstId = repository.getFirstId();
                // Example: newer A has ids 1 to 50, older B has ids 1 to 200, start 40, limit 20.
                // A gives endId 10 and stId -10, so ids 0 to 10 return 10 rows, offset becomes 10
                // and offcount 40. B then gives endId 200 and stId 190, so ids 191 to 200 complete
                // the page.
                if ((offcount + (Long.valueOf(firstId.toString())) - grid.getStart()) >= 0) {
                    long endId = offcount + Long.valueOf(firstId.toString()) - grid.getStart();
                    long stId = endId - offset;
                    if (stId >= 0) {
                        List<FlowLog> flowList = repository.findAllByIds(stId + 1, endId);
                        result.setList(addAll(result.getList(), flowList));
                        // Returns as soon as the remaining rows fit inside this repository.
                        return result;
                    } else {
                        List<FlowLog> flowList = repository.findAllByIds(0, endId);
                        result.setList(addAll(result.getList(), flowList));
                        offset = offset - flowList.size();
                        offcount = offcount + repository.count() - flowList.size();
                    }
                } else {
                    // The repository lies wholly before start, so its whole count is carried over.
                    // Example: with A as above and start 60, offcount becomes 50, and B gives ids
                    // 171 to 190.
                    offcount = offcount + repository.count();
                }
            }

        }
        return result;
    }


    @PostConstruct
    private void getRepositeArray() {
        // Runs after field injection, so the three beans are set. The insertion order fixes the
        // priority that index-based picks rely on.
        repositeList.add(flowLogRepository1);
        repositeList.add(flowLogRepository2);
        repositeList.add(flowLogRepository3);
        beanRepositeHashMap.put(flowLogRepository1, "flowlog1");
        beanRepositeHashMap.put(flowLogRepository2, "flowlog2");
        beanRepositeHashMap.put(flowLogRepository3, "flowlog3");
    }


    @Override
    public void saveAll(List list) {
        //保存到multiDbTask当前选中的库
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.FLOW);
        rs.saveAll(list);
    }

    @Override
    public FlowLog getCurrentBean() {
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.FLOW);
        // The current repository must be one of the three registered beans; otherwise this is
        // null, and a switch on a null String throws NullPointerException.
        String beanStr = beanRepositeHashMap.get(rs);
        FlowLog fl;
        // The returned entity subclass matches the current repository, so it maps to that
        // repository's table; an unmatched tag falls back to FlowLog1.
        switch (beanStr) {

            case "flowlog1":
                fl = new FlowLog1();
                break;
            case "flowlog2":
                fl = new FlowLog2();
                break;
            case "flowlog3":
                fl = new FlowLog3();
                break;
            default:
                fl = new FlowLog1();
        }
        return fl;
    }
}
