/*
 * Generic repository contract: one paged grid query over T, plus a test method.
 */
package com.jaltatia.ignite.tlog.core.autotables.proxy;

import com.jaltatia.ignite.jeelib.domain.Grid;

public interface AutoTableBaseRepository<T,S> {
    public Grid<T> findAll(Grid grid);
    public String test1();
}
