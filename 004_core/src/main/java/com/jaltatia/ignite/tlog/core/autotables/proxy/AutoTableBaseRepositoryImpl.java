/*
 * Builds a SQL where/order/limit fragment from a Grid request and runs it through DbConnectUtils.
 * findAll matches the grid metadata's filter and sort definitions against the values the caller
 * sent. It counts rows with the filter alone, then queries one page. It writes the total and rows
 * back into the same Grid it was given. The static helpers each turn one piece of the request into
 * SQL text.
 */
package com.jaltatia.ignite.tlog.core.autotables.proxy;

import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.jeelib.domain.Pair;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class AutoTableBaseRepositoryImpl<T,S> implements AutoTableBaseRepository<T,S> {
  private static final Logger log = LoggerFactory.getLogger(AutoTableBaseRepositoryImpl.class);
  /**
   * Held only through its getter and setter; findAll reads metadata from the grid argument instead
   * of this field.
   */
  private GridMetadata gridMetadata;
  /**
   * Row type handed to DbConnectUtils.query so result rows are mapped to T.
   */
  private Class<T> classes;

  public GridMetadata getGridMetadata() {
    return gridMetadata;
  }

  public void setGridMetadata(GridMetadata gridMetadata) {
    this.gridMetadata = gridMetadata;
  }

  public AutoTableBaseRepositoryImpl(Class<T> classes) {
    this.classes = classes;
  }

  @Override
  public Grid<T> findAll(Grid grid) {
    String tableName="";
    //开始拼接sql
    StringBuilder sql = new StringBuilder();
    // Both the metadata filter list and the caller's filter values must be non-empty, or no where
    // clause is added.
    List<Element> filterAndElements = grid.getGridMetadata().getFilterAnd();
    if(!CollectionUtils.isEmpty(filterAndElements) && !CollectionUtils.isEmpty(grid.getFilterAnd())) {
      List<String> filterAndList = new ArrayList();
      // Each filter element becomes one condition; elements with no matching value return null and
      // are skipped.
      filterAndElements.forEach(filterAnd -> {
          String condition = getWhereStr(filterAnd, grid.getFilterAnd());
          if (condition != null) {
            filterAndList.add(condition);
          }
      });
      // Example: two conditions "a=1" and "b<=2" give " where a=1 and b<=2 ".
      if(filterAndList.size()!=0) {
        sql.append(" where");
        sql.append(buildAnd(filterAndList));
      }
    }
    // Taken before sorting and paging are appended, so the count covers every matching row, not
    // just the page.
    String countSql = sql+";";
    int count=DbConnectUtils.count(tableName, countSql);

    //处理排序
    Map<String,String> order = grid.getGridMetadata().getOrder();
    if(!CollectionUtils.isEmpty(order)
        && !CollectionUtils.isEmpty(grid.getSort())) {
      List<Pair> sort = grid.getSort();
      List<String> orders =new ArrayList<>();
      sort.forEach(pair -> {
            String direction = sortDirection(pair.getValue());
            // A pair is kept only if its key is a sortable column in the metadata and its
            // direction passes sortDirection.
            if(order.containsKey(pair.getKey()) && direction != null){
              orders.add(pair.getKey()+" "+direction);
            }
          }
      );
      if(orders.size()!=0){
        // Only the first accepted sort pair is used; later pairs are ignored.
        sql.append("order by "+orders.get(0)+" ");
      }
    }
    long start = grid.getStart();
    long limit = grid.getLimit();
    // Example: start 20 and limit 10 append "limit 20,10;".
    sql.append("limit ");
    sql.append(start+",");
    sql.append(limit);
    sql.append(";");
    List<T> gridList = DbConnectUtils.query(tableName,new String(sql),classes);
    grid.setTotal(count);
    grid.setList(gridList);
    log.info("test proxy success");
    return grid;
  }
  /**
   * Turns one filter element into a comparison, or returns null when the caller gave no value for
   * it.
   */
  private static String getWhereStr(Element element, Map filterData) {
    String result = "";
    String name = element.name();
    // Column name falls back to element.value() when name() is empty.
    if(StringUtils.isEmpty(name)) {
      name = element.value();
    }
    String alias = element.alias();
    // Lookup key falls back to the column name when no alias is set; the value is concatenated
    // as-is.
    if (StringUtils.isEmpty(alias)) {
      alias = name;
    }
    Object value = filterData.get(alias);
    if (value == null) {
      return null;
    }

    switch (element.filterType()) {
      case equal:
        result =  name + "=" + value;
        break;
      case lessOrEqual:
        result=  name + "<=" + value;
        break;
      case greatOrEqual:
        result=  name + ">=" +  value;
        break;
      // Any other filter type gives the always-true "1=1", so it does not narrow the result.
      default:
        result= "1=1";
    }

    return result;
  }

  /**
   * Returns the trimmed direction when it is empty, "asc" or "desc" in any case (" DESC " gives
   * "DESC"). Returns "" for null and null for anything else.
   */
  private static String sortDirection(Object value) {
    if (value == null) {
      return "";
    }
    String direction = value.toString().trim();
    if (direction.isEmpty() || "asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction)) {
      return direction;
    }
    return null;
  }

  /**
   * Joins conditions with " and ", with a leading and trailing space; an empty list gives " ".
   */
  private static String buildAnd(List<String> andList) {
    StringBuilder sb = new StringBuilder(" ");
    for (int i = 0; i < andList.size(); i++) {
      if(i==andList.size()-1){
        sb.append(andList.get(i) + " ");
      }else{
        sb.append(andList.get(i) + " and ");
      }
    }
    return new String(sb);
  }

  @Override
  public String test1() {
    log.info("test1 proxy");
    return "";
  }
}
