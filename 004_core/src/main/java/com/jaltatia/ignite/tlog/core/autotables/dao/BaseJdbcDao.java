/*
 * Shared JDBC access for log tables whose name is passed in on each call, with DbConnectUtils
 * running the statements. findAll turns a Grid request into SQL fragments: where conditions from
 * the metadata's and-filters matched against the request's filter values, at most one order
 * clause, and a limit. It then fetches the page's ids and loads the rows by those ids. Subclasses
 * bind the row class and carry the annotations from which JdbcAspect sets the Grid metadata, which
 * findAll requires to be non-null.
 */
package com.jaltatia.ignite.tlog.core.autotables.dao;

import com.google.common.base.Joiner;
import com.jaltatia.ignite.jeelib.dao.Element;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.jeelib.domain.Pair;
import com.jaltatia.ignite.tlog.core.autotables.utils.DbConnectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public abstract class BaseJdbcDao<T> implements AutoBaseRepository<T>{


    /**
     * 根据过滤条件获取表数据
     * @param grid
     * @param tableName
     * @return
     */
    public Grid<T> findAll(Grid grid, String tableName, Class<T> clazz){
        StringBuilder sql = new StringBuilder();

        // Conditions are built only when the metadata lists filter elements and the request also
        // carries filter values. Elements whose alias has no value in the request are dropped.
        List<Element> filterAndElements = grid.getGridMetadata().getFilterAnd();
        if (!CollectionUtils.isEmpty(filterAndElements) && !CollectionUtils.isEmpty(grid.getFilterAnd())) {
            List<String> filterAndList = new ArrayList<>();

            filterAndElements.forEach((filterAnd) -> {
                String condition = this.getWhereStr(filterAnd, grid.getFilterAnd());
                if (condition != null) {
                    filterAndList.add(condition);
                }
            });
            if (filterAndList.size() != 0){
                sql.append(" where");
                sql.append(this.buildAnd(filterAndList));
            }
        }

        //保证统计条件一致
        String countSql = sql + ";";
        // The count is taken from the where fragment alone, before the order and limit clauses are
        // appended.
        int count = DbConnectUtils.count(tableName, countSql);

        Map<String, String> order = grid.getGridMetadata().getOrder();
        // A sort pair is used only if its key is a key of the metadata order map and its direction
        // is asc or desc; the request's own key is what gets written into the SQL. Example: with
        // sort [(time, DESC), (level, asc)] and order {time=time}, the clause becomes "order by
        // time DESC ".
        if (!CollectionUtils.isEmpty(order) && !CollectionUtils.isEmpty(grid.getSort())) {
            List<Pair> sort = grid.getSort();
            List<String> orders = new ArrayList<>();
            sort.forEach(pair -> {
                if (order.containsKey(pair.getKey()) && this.isSortDirection(pair.getValue())) {
                    orders.add(pair.getKey() + " " + pair.getValue());
                }
            });
            //只取第一个排序条件
            if(orders.size() != 0){
                sql.append("order by ")
                        .append(orders.get(0))
                        .append(" ");
            }

        }

        long start = grid.getStart();
        long limit = grid.getLimit();
        sql.append("limit ");
        sql.append(start).append(",");
        sql.append(limit);
        sql.append(";");

        List<T> gridList = new ArrayList<>();
        //起始位置未超出总数时才查询
        if(count > grid.getStart()){
            // The query runs in two steps: the page's ids are fetched with the built fragment,
            // then the rows are loaded by those ids in descending id order.
            List<Integer> idList = DbConnectUtils.queryIdList(tableName, new String(sql));
            gridList = DbConnectUtils.query(tableName, getIdInSql(idList), clazz);
        }

        grid.setTotal(count);
        grid.setList(gridList);

        return grid;
    }

    /**
     * 排序方向只允许asc或desc
     * @param direction
     * @return
     */
    private boolean isSortDirection(Object direction) {
        String value = String.valueOf(direction);
        return "asc".equalsIgnoreCase(value) || "desc".equalsIgnoreCase(value);
    }

    /**
     * 获取id批量查询数组
     * @param idList
     * @return
     */
    private String getIdInSql(List<Integer> idList) {
        StringBuilder exSql = new StringBuilder("where id in ");
        String ids = Joiner.on(",").join(idList);
        exSql.append("(").append(ids).append(")").append(" order by id desc;");
        return new String(exSql);
    }

    /**
     * 转义字符串字面量中的特殊字符
     * @param value
     * @return
     */
    private String escape(Object value) {
        // Doubles every backslash and every single quote, so a value stays inside its quoted
        // literal; for example, O'Neil becomes O''Neil.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 数值直接使用,其余按字符串字面量处理
     * @param value
     * @return
     */
    private String numericLiteral(Object value) {
        // Numbers are written bare and anything else is quoted: Integer 1600 gives 1600, while the
        // string "1600" gives '1600'.
        return value instanceof Number ? String.valueOf(value) : "'" + escape(value) + "'";
    }

    /**
     * 获取过滤条件语句
     * @param element
     * @param filterData
     * @return
     */
    private String getWhereStr(Element element, Map<String, Object> filterData) {
        String result = "";
        //获取过滤条件
        String name = element.name();
        // A blank name falls back to the element's value attribute, and a blank alias falls back
        // to the name. The resulting alias is the key looked up in the request's filter map.
        if (StringUtils.isEmpty(name)) {
            name = element.value();
        }

        String alias = element.alias();
        if (StringUtils.isEmpty(alias)) {
            alias = name;
        }
        //获取参数值
        Object value = filterData.get(alias);
        if (value == null) {
            return null;
        }

        //根据判断类型获取过滤语句
        switch (element.filterType()) {
            // The equal type always quotes its value. The like type matches by prefix: a user
            // value of jo gives user like 'jo%'. Any filter type not listed here becomes 1=1.
            case equal:
                result = name + "=\'" + escape(value) + "\'";
                break;
            case lessOrEqual:
                result = name + "<=" + numericLiteral(value);
                break;
            case greatOrEqual:
                result = name + ">=" + numericLiteral(value);
                break;
            case like:
                result = name + " like \'" + escape(value) + "%'";
                break;
            default:
                result = "1=1";
                break;
        }

        return result;
    }

    /**
     * 拼接过滤条件
     * @param andList
     * @return
     */
    private String buildAnd(List<String> andList) {
        // Joins the conditions with "and" inside single spaces, so [a=1, b=2] gives " a=1 and b=2
        // ". The trailing space separates this from any following order clause.
        StringBuilder sb = new StringBuilder(" ");

        for (int i = 0; i < andList.size(); i++) {
            if (i == andList.size() - 1){
                sb.append(andList.get(i)).append(" ");
            }else {
                sb.append(andList.get(i)).append(" and ");
            }

        }

        return new String(sb);
    }

    public List<T> findAllByIds(long stId, long endId, String tableName, Class<T> clazz) {

        // BETWEEN includes both ends, so ids stId through endId are returned, with the highest id
        // first.
        StringBuilder exSql = new StringBuilder("where id between ");

        //id区间[stId, endId]
        exSql.append(stId);
        exSql.append(" and ");
        exSql.append(endId).append(" ");
        exSql.append("order by id desc;");


        return DbConnectUtils.query(tableName, new String(exSql), clazz);
    }


    @Override
    public Long getMaxTime(String tableName) {
        return DbConnectUtils.getTimeRange(tableName, "max");
    }

    @Override
    public Long getMinTime(String tableName) {
        return DbConnectUtils.getTimeRange(tableName, "min");
    }

    @Override
    @Nullable
    public Long getFirstId(String tableName) {
        return DbConnectUtils.getFirstId(tableName);
    }

    @Override
    public void insert(String tableName, List<T> logList) {
        if(!CollectionUtils.isEmpty(logList)){
            DbConnectUtils.insert(tableName, logList);
        }
    }

    @Override
    public Long count(String tableName) {
        // The fragment is only a terminator, so no filter applies, and the int result is widened
        // to Long.
        return DbConnectUtils.count(tableName, ";")*1L;
    }
}
