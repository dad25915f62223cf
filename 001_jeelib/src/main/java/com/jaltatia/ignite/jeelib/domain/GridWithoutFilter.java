package com.jaltatia.ignite.jeelib.domain;

import java.util.List;

/**
 * The result part of a Grid: total count and one page of rows.
 */
public class GridWithoutFilter<T> {
    private long total = 0;
    private List<T> list;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
