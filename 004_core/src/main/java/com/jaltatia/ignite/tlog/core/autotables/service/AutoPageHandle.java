/*
 * Contract for typed log services: batch insert tagged with a log type, paged grid queries and a
 * row count.
 */
package com.jaltatia.ignite.tlog.core.autotables.service;

import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.tlog.core.TLog;

import java.util.List;

public interface AutoPageHandle<T> {

  public void insert(TLog.LOG_TYPE type, List<T> logs);
  public Grid<T> findAllPageHandle(Grid<T> grid);
  public Grid<T> findAll(Grid<T> grid);

  public long count();

}
