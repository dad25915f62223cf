package com.jaltatia.ignite.tlog.core.multidbadpter;

import com.jaltatia.ignite.jeelib.dao.BaseRepository;
import com.jaltatia.ignite.jeelib.domain.Grid;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * T is what getReposite returns, and MultiDbTask casts it to BaseRepository.
 */
public interface MultiDbFctory<T, S> {

    void saveAll(List items);

    void backUpTruncate();


    long count();


     T getReposite();


     S getCurrentBean();


    String getBackUpDbName();

    /**
     * Reads one page from tables sorted oldest to newest, as findAll sorts them: the newest table
     * first, each older one only for the rows the page still lacks, and every one for its total.
     * For example, start 20 and limit 10 over 25 matching rows in the newest table take 5 rows from
     * it and 5 from the next.
     */
    @SuppressWarnings("unchecked")
    static <L> Grid<L> findAllNewestFirst(List<? extends BaseRepository> tables, Grid<L> grid) {
        Grid<L> result = new Grid<>();
        BeanUtils.copyProperties(grid, result);
        result.setList(new ArrayList<>());
        result.setTotal(0L);
        long start = grid.getStart();
        int limit = grid.getLimit();
        for (int i = tables.size() - 1; i >= 0; i--) {
            Grid<L> part = new Grid<>();
            BeanUtils.copyProperties(grid, part);
            // once the page is full, one row is still asked for the table's total
            part.setLimit(limit > 0 ? limit : 1);
            part.setStart(limit > 0 && start > 0 ? start : 0);
            part = tables.get(i).findAll(part);
            result.setTotal(result.getTotal() + part.getTotal());
            if (limit > 0) {
                result.getList().addAll(part.getList());
                limit -= part.getList().size();
                start = start + part.getList().size() - part.getTotal();
            }
        }
        return result;
    }
}
