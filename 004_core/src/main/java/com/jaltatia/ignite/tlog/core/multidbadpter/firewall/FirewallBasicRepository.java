/*
 * Spreads firewall audit logs over three tables, each behind its own repository, and presents them
 * as one store. getReposite picks a table by row count against a ten-million-row cap, and
 * backUpTruncate and getBackUpDbName pick the full table whose data is oldest. Reads order the
 * non-empty tables by their latest time and combine results newest first, either through grid
 * filters in findAll or through id arithmetic in findAllPageHandle. The repository list and
 * bean-label map are static and filled once at startup, and every selection counts rows again on
 * each call.
 */
package com.jaltatia.ignite.tlog.core.multidbadpter.firewall;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbFctory;
import com.jaltatia.ignite.tlog.core.multidbadpter.MultiDbTask;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog1;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog2;
import com.jaltatia.ignite.tlog.core.multidbadpter.firewall.bean.FirewallAuditLog3;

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
import org.springframework.stereotype.Component;

@Component
public class FirewallBasicRepository implements MultiDbFctory<FirewallAuditLogRepository, FirewallAuditLog> {
    private static final Logger log = LoggerFactory.getLogger(FirewallBasicRepository.class);
    @Autowired
    private FirewallAuditLogRepository1 firewallAuditLogRepository1;
    @Autowired
    private FirewallAuditLogRepository2 firewallAuditLogRepository2;
    @Autowired
    private FirewallAuditLogRepository3 firewallAuditLogRepository3;


    @Autowired
    private MultiDbTask multiDbTask;

    /**
     * Static registry in the fixed order 1, 2, 3, filled by getRepositeArray after injection;
     * index 0 is the fallback in getReposite and findAll.
     */
    private static List<FirewallAuditLogRepository> repositeList = new ArrayList<>(3);

    /**
     * Maps each repository bean to a label that getCurrentBean turns into the matching entity
     * subclass.
     */
    private static HashMap<FirewallAuditLogRepository, String> beanRepositeHashMap = new HashMap<>();

    /**
     * Row count at which a table counts as full: full tables are skipped by getReposite's second
     * step and become candidates for backup and truncation.
     */
    private final static long DB_MAX_NUM = 10000000L;

    @Override
    public FirewallAuditLogRepository getReposite() {

        // When all three tables are empty, the first registered table is returned.
        List<FirewallAuditLogRepository> result0 = repositeList.stream().filter((repositeIns) ->
                        repositeIns.count() == 0
                )
                .collect(Collectors.toList());
        if (result0.size() == 3) {
            return result0.get(0);
        }
        // Among tables below the cap, sorting by count ascending and taking the last picks the
        // fullest one. With counts 50, 9,999,999 and 0, the second table is returned, so one table
        // fills up before another is started.
        List<FirewallAuditLogRepository> result = repositeList.stream().filter((repositeIns) ->
                        repositeIns.count() < DB_MAX_NUM
                )
                .sorted(Comparator.comparingLong(FirewallAuditLogRepository::count))
                .collect(Collectors.toList());


        if (result.size() > 0) {

            return result.get(result.size() - 1);
        }
        // Every table is full here, so none is empty and getMaxTime cannot be null; the table with
        // the latest time is returned.
        List<FirewallAuditLogRepository> result2 = repositeList.stream().
                sorted(Comparator.comparingLong(FirewallAuditLogRepository::getMaxTime))
                .collect(Collectors.toList());
        return result2.get(result2.size() - 1);
    }

    public void truncateTable() {

        firewallAuditLogRepository1.truncateTable();
        firewallAuditLogRepository2.truncateTable();
        firewallAuditLogRepository3.truncateTable();
    }

    @Override
    public long count() {
        // Issues three count queries and sums them across all tables.
        return firewallAuditLogRepository1.count() + firewallAuditLogRepository2.count() + firewallAuditLogRepository3.count();
    }

    @Override
    public void backUpTruncate() {
        // Of the tables at or over the cap, the one whose newest row is oldest is emptied; nothing
        // happens while no table is full.
        List<FirewallAuditLogRepository> result = repositeList.stream().filter(repositeIns ->
                        repositeIns.count() >= DB_MAX_NUM
                )
                .sorted(Comparator.comparingLong(FirewallAuditLogRepository::getMaxTime))
                .collect(Collectors.toList());
        if (result.size() > 0) {

            result.get(0).truncateTable();
        }

    }


    @Override
    public String getBackUpDbName() {
        // Makes the same choice as backUpTruncate, so it must be called before truncation to name
        // the table that will be emptied. Afterwards that table has no rows, and another table or
        // null is returned.
        List<FirewallAuditLogRepository> result = repositeList.stream().filter(repositeIns ->
                        repositeIns.count() >= DB_MAX_NUM
                )
                .sorted(Comparator.comparingLong(FirewallAuditLogRepository::getMaxTime))
                .collect(Collectors.toList());

        if (result.size() > 0) {
            return result.get(0).getBackUpDbName();
        }
        return null;
    }


    public Grid<FirewallAuditLog> findAll(Grid<FirewallAuditLog> grid) {
        Grid<FirewallAuditLog> result = new Grid<>();
        long startTime;
        // Time bounds are cast to int, so the filter values must be Integer objects. Missing
        // bounds default to 0 and to the current time in epoch seconds.
        if (grid.getFilterAnd().containsKey("startTime")) {
            startTime = (int) grid.getFilterAnd().get("startTime");
        } else {
            startTime = 0L;
        }
        long endTime;
        if (grid.getFilterAnd().containsKey("endTime")) {
            endTime = (int) grid.getFilterAnd().get("endTime");
        } else {
            endTime = System.currentTimeMillis() / 1000;
        }
        // Keeps non-empty tables whose span from min time to max time overlaps the requested
        // range, sorted oldest first by max time. The count check also keeps getMaxTime and
        // getMinTime from returning null.
        List<FirewallAuditLogRepository> filteresult = repositeList.stream().filter((repositeIns) ->
                        repositeIns.count() > 0 && repositeIns.getMaxTime() >= startTime && repositeIns.getMinTime() <= endTime
                )
                .sorted(Comparator.comparingLong(FirewallAuditLogRepository::getMaxTime))
                .collect(Collectors.toList());
        int sizes = filteresult.size();

        if (sizes == 1) {
            result = filteresult.get(0).findAll(grid);
        } else if (sizes == 2) {
            // With two tables, the newer one is queried with a property copy of the grid, so the
            // later setLimit and setStart calls do not affect it; the caller's grid itself is
            // changed in place.
            FirewallAuditLogRepository newerDb = filteresult.get(1);
            Grid newgrid = new Grid();
            BeanUtils.copyProperties(grid, newgrid);

            Grid<FirewallAuditLog> firstresult = newerDb.findAll(newgrid);
            int firstSize = firstresult.getList().size();
            int nextLimit = grid.getLimit() - firstSize;

            // The older table supplies the rest of the page, counted from after all of the newer
            // rows. With start 30, limit 20 and a newer total of 40, the newer query gives 10
            // rows, nextLimit is 10 and newstart is 30 + 10 - 40 = 0. With start 50, the newer
            // page is empty and the older query starts at 10.
            if (nextLimit > 0) {
                grid.setLimit(nextLimit);
                long newstart = grid.getStart() + firstSize - firstresult.getTotal();
                grid.setStart(newstart > 0 ? newstart : 0);
                FirewallAuditLogRepository olderDb = filteresult.get(0);
                Grid<FirewallAuditLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal() + nextresult.getTotal());
                firstresult.setList(addAll(firstresult.getList(), nextresult.getList()));
            } else {
                // The page is already full from the newer table, so the older table is queried for
                // one row only to add its total to the combined count.
                grid.setLimit(1);
                grid.setStart(0L);
                FirewallAuditLogRepository olderDb = filteresult.get(0);
                Grid<FirewallAuditLog> nextresult = olderDb.findAll(grid);
                firstresult.setTotal(firstresult.getTotal() + nextresult.getTotal());
            }
            result = firstresult;
        } else if (sizes == 3) {
            // When all three tables overlap, merging is left to the shared findAllNewestFirst,
            // which receives the tables oldest first.
            result = MultiDbFctory.findAllNewestFirst(filteresult, grid);
        } else {
            // With no overlapping table, the first registered table is queried.
            result = repositeList.get(0).findAll(grid);
        }

        return result;
    }


    /**
     * Newer rows come first, and a null first list counts as empty.
     */
    private List<FirewallAuditLog> addAll(List<FirewallAuditLog> result1, List<FirewallAuditLog> result2) {
        List<FirewallAuditLog> result = new ArrayList<>();
        if (result1 == null) {
            result1 = new ArrayList<>();
        }
        result.addAll(result1);
        result.addAll(result2);
        return result;

    }


    /**
     * Pages by id rather than by filters, which assumes the ids in each table run without gaps up
     * to getFirstId; the count filter keeps getFirstId from being null.
     */
    public List<FirewallAuditLog> findAllPageHandle(Grid<FirewallAuditLog> grid) {
        List<FirewallAuditLog> result = new ArrayList<>();

        List<FirewallAuditLogRepository> filterresult = repositeList.stream().filter((repositeIns) ->
                        repositeIns.count() > 0
                )
                .sorted(Comparator.comparingLong(FirewallAuditLogRepository::getMaxTime))
                .collect(Collectors.toList());

        long offset = 0L;
        // With one table whose highest id is 100, start 0 and limit 20 give endId 100 and stId 80,
        // so ids 81 to 100 are read; a negative stId reads from 0.
        if (filterresult.size() == 1) {
            FirewallAuditLogRepository firstDb = filterresult.get(filterresult.size() - 1);

            Object firstId = firstDb.getFirstId();

            long endId = Long.valueOf(firstId.toString()) - grid.getStart();
            long stId = endId - grid.getLimit();
            result = firstDb.findAllByIds(stId < 0 ? 0 : stId + 1, endId);
        } else if (filterresult.size() > 1) {

            offset = grid.getLimit();
            long offcount = 0L;

            // Walks the tables newest first; offcount holds the rows of newer tables that lie
            // before the current one, and start is shifted by that amount. Example: a newest table
            // with 50 rows, start 40 and limit 20 reads ids 0 to 10 (10 rows), offset drops to 10
            // and offcount becomes 40, so an older table with highest id 200 gets endId 200 and
            // reads ids 191 to 200.
            for (int i = filterresult.size() - 1; i >= 0; i--) {
                FirewallAuditLogRepository repository = filterresult.get(i);
                Object firstId = repository.getFirstId();

                if (offcount + Long.valueOf(firstId.toString()) - grid.getStart() >= 0) {

                    long endId = offcount + Long.valueOf(firstId.toString()) - grid.getStart();
                    long stId = endId - offset;

                    // This table holds enough ids to finish the page, so the method returns
                    // without looking at older tables.
                    if (stId >= 0) {

                        List<FirewallAuditLog> logList = repository.findAllByIds(stId + 1, endId);
                        result.addAll(logList);
                        return result;
                    } else {
                        List<FirewallAuditLog> logList = repository.findAllByIds(0, endId);
                        result.addAll(logList);

                        offset = offset - logList.size();
                        offcount = offcount + repository.count() - logList.size();
                    }
                } else {
                    // The whole table lies before the requested start (for example, 50 rows with
                    // start 60), so all of its rows are counted as skipped.
                    offcount = offcount + repository.count();
                }

            }

        }


        return result;
    }

    /**
     * Runs once after injection; the order of the add calls fixes the index positions used
     * elsewhere.
     */
    @PostConstruct
    private void getRepositeArray() {
        repositeList.add(firewallAuditLogRepository1);
        repositeList.add(firewallAuditLogRepository2);
        repositeList.add(firewallAuditLogRepository3);
        beanRepositeHashMap.put(firewallAuditLogRepository1, "firewalllog1");
        beanRepositeHashMap.put(firewallAuditLogRepository2, "firewalllog2");
        beanRepositeHashMap.put(firewallAuditLogRepository3, "firewalllog3");
    }

    @Override
    public void saveAll(List list) {
        // Writes go to the repository that MultiDbTask returns for the firewall audit type; this
        // method does not choose a table itself.
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.FIREWALL_AUDIT);
        rs.saveAll(list);
    }


    @Override
    public FirewallAuditLog getCurrentBean() {

        // Looks up the label of the current repository and returns a new entity of the matching
        // subclass, so the caller's record maps to that table; an unmatched label falls back to
        // FirewallAuditLog1.
        BaseRepository rs = multiDbTask.getCurrentDb(TLog.LOG_TYPE.FIREWALL_AUDIT);
        String beanStr = beanRepositeHashMap.get(rs);
        FirewallAuditLog fl = null;
        switch (beanStr) {
            case "firewalllog1":
                fl = new FirewallAuditLog1();
                break;
            case "firewalllog2":
                fl = new FirewallAuditLog2();
                break;
            case "firewalllog3":
                fl = new FirewallAuditLog3();
                break;
            default:
                fl = new FirewallAuditLog1();
                break;
        }
        return fl;
    }
}
