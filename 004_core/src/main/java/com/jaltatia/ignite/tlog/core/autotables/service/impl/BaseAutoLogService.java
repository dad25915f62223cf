/*
 * Serves one log type whose rows are spread over several physical tables, which the table-info
 * repository lists newest start time first. Inserts go to the table that the table details report
 * as current for a type. Reads walk the listed tables in that order and stitch one page together
 * across table boundaries. The type field, set before reads, chooses the tables that paging,
 * counting and truncating cover, while insert takes its type as an argument.
 */
package com.jaltatia.ignite.tlog.core.autotables.service.impl;

import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;
import com.jaltatia.ignite.tlog.core.autotables.creator.TableDetailsImpl;
import com.jaltatia.ignite.tlog.core.autotables.creator.dao.TableInfoRepository;
import com.jaltatia.ignite.tlog.core.autotables.creator.entity.TablesInfo;
import com.jaltatia.ignite.tlog.core.autotables.dao.AutoBaseRepository;
import com.jaltatia.ignite.tlog.core.autotables.service.AutoPageHandle;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;

@Data
@Slf4j
public abstract class BaseAutoLogService<T> implements AutoPageHandle<T> {
    /**
     * Resolves the table name that inserts write to for a given type.
     */
    protected TableDetailsImpl tableDetails;
    protected TableInfoRepository tableInfoRepository;
    /**
     * Runs count, id, time and page queries against a table named at call time.
     */
    protected AutoBaseRepository<T> jdbcDao;

    @Setter
    protected TLog.LOG_TYPE type;


    /**
     * Uses the type argument rather than the type field, so rows land in that type's current
     * table.
     */
    @Override
    public void insert(TLog.LOG_TYPE type, List<T> list) {
        String curTableName = tableDetails.getCurTableName(type);
        log.debug("current table name ={}", curTableName);
        DbConnectUtils.insert(curTableName, list);
    }

    @Override
    public Grid<T> findAllPageHandle(Grid<T> grid) {
        List<T> result = new ArrayList<>();
        //filter no data
        List<TablesInfo> tableInfos = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(type).stream().filter(
                tableIns -> jdbcDao.count(tableIns.getName()) > 0).collect(Collectors.toList());
        // offset holds how many rows the page still needs, and offCount holds how far earlier
        // tables shift the id window.
        long offset = grid.getLimit();
        long offCount = 0;
        for (TablesInfo tableIns : tableInfos) {
            String currentTableName = tableIns.getName();
            long firstId = jdbcDao.getFirstId(currentTableName);
            // requested page starts beyond this table: skip it and carry its row count
            if (offCount + firstId - grid.getStart() < 0) {
                offCount += jdbcDao.count(currentTableName);
                continue;
            }
            // Example: offCount 0, firstId 100, start 10 and limit 20 give endId 90 and stId 70,
            // so ids 71 to 90 are read and the loop ends.
            long endId = offCount + firstId - grid.getStart();
            long stId = endId - offset;
            if (stId >= 0) {
                List<T> tableRows = jdbcDao.findAllByIds(stId + 1, endId, currentTableName);
                result.addAll(tableRows);
                break;
            }
            // The window reaches below this table's ids, so read what is there, shrink the rows
            // still needed and carry the rest of this table's count into the next table.
            List<T> tableRows = jdbcDao.findAllByIds(0, endId, currentTableName);
            result.addAll(tableRows);
            offset -= tableRows.size();
            offCount = offCount + jdbcDao.count(currentTableName) - tableRows.size();
        }
        grid.setList(result);
        // The total counts every table of the type, and empty tables add zero.
        grid.setTotal(count());
        return grid;
    }

    @Override
    public Grid<T> findAll(Grid<T> grid) {
        // A missing start filter defaults to 0 and a missing end filter to the current time in
        // seconds; a present value must be an Integer or the cast throws.
        long startTime;
        if (grid.getFilterAnd().containsKey("startTime")) {
            startTime = (int) grid.getFilterAnd().get("startTime");
        } else {
            startTime = 0;
        }
        long endTime;
        if (grid.getFilterAnd().containsKey("endTime")) {
            endTime = (int) grid.getFilterAnd().get("endTime");
        } else {
            endTime = System.currentTimeMillis() / 1000;
        }
        List<TablesInfo> repoList = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(type);
        // Keeps only non-empty tables whose time span overlaps the requested range.
        List<TablesInfo> filterResult = repoList.stream().filter(repoIns -> jdbcDao.count(repoIns.getName()) > 0 &&
                (jdbcDao.getMaxTime(repoIns.getName()) >= startTime && jdbcDao.getMinTime(repoIns.getName()) <= endTime)).collect(
                Collectors.toList());
        int countSize = 0;
        //find table need to call
        long newStart = grid.getStart();
        int nextLimit = grid.getLimit();
        grid.setTotal(0L);
        Grid<T> newGrid = new Grid<>();
        BeanUtils.copyProperties(grid, newGrid);
        for (TablesInfo tablesInfo : filterResult) {
            // rows still needed: query this table for them
            if (nextLimit > 0) {
                newGrid.setLimit(nextLimit);
                newGrid.setStart(newStart > 0 ? newStart : 0);
                Grid<T> tableResult = jdbcDao.findAll(newGrid, tablesInfo.getName());
                grid.setList(addAll(grid.getList(), tableResult.getList()));
                grid.setTotal(grid.getTotal() + tableResult.getTotal());
                countSize = tableResult.getList().size();
                nextLimit -= countSize;
                // Shifts the start into the next table: with start 20, limit 10 and table total
                // 25, 5 rows come back, so 5 more are needed from start 0. A table skipped whole
                // leaves start minus its total.
                newStart = newStart + countSize - tableResult.getTotal();
            } else {
                // The page is already full, so a one-row query only adds this table's total.
                newGrid.setLimit(1);
                newGrid.setStart(0);
                Grid<T> tableResult = jdbcDao.findAll(newGrid, tablesInfo.getName());
                grid.setTotal(grid.getTotal() + tableResult.getTotal());
            }
        }
        if (grid.getList() == null) {
            grid.setList(new ArrayList<>());
        }
        // An empty page reports a total of zero even when matching tables counted rows.
        if(grid.getList().size() == 0){
            grid.setTotal(0L);
        }
        return grid;
    }

    @Override
    public long count() {
        return tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(type).stream().mapToLong(
                tableIns -> jdbcDao.count(tableIns.getName())).sum();
    }

    public void truncateTable() {
        List<TablesInfo> tablesInfos = tableInfoRepository.findTablesInfoByTypeOrderByStartTimeDesc(type);
        for (TablesInfo item : tablesInfos) {
            DbConnectUtils.truncateTable(item.getName());
        }
    }

    /**
     * Concatenates the two lists into a new list and treats a null first list as empty.
     */
    private List<T> addAll(List<T> result1, List<T> result2) {
        List<T> result = new ArrayList<>();
        if (result1 == null) {
            result1 = new ArrayList<>();
        }
        result.addAll(result1);
        result.addAll(result2);
        return result;
    }

}
