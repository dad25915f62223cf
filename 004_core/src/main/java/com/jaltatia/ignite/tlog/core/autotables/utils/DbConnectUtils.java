package com.jaltatia.ignite.tlog.core.autotables.utils;

import com.jaltatia.ignite.tlog.core.domain.bean.DstIpTotalFlow;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import javax.persistence.Column;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Plain JDBC on the log tables, whose names change at runtime. The bean hands the Spring
 * JdbcTemplate to the static methods. A suffix is the where/order/limit tail of a statement.
 */
@Component("dbConnectUtils")
public class DbConnectUtils {

    private static JdbcTemplate jdbcTemplate;

    public DbConnectUtils(JdbcTemplate jdbcTemplate) {
        DbConnectUtils.jdbcTemplate = jdbcTemplate;
    }

    public static int count(String table, String suffix) {
        return jdbcTemplate.queryForObject("select count(*) from " + table + " " + suffix, Integer.class);
    }

    public static List<Integer> queryIdList(String table, String suffix) {
        return jdbcTemplate.queryForList("select id from " + table + " " + suffix, Integer.class);
    }

    /**
     * Maps snake_case columns onto the fields of clazz, e.g. src_ip onto srcIp.
     */
    public static <T> List<T> query(String table, String suffix, Class<T> clazz) {
        return jdbcTemplate.query("select * from " + table + " " + suffix, BeanPropertyRowMapper.newInstance(clazz));
    }

    /**
     * @param type "max" or "min"; null for an empty table.
     */
    public static Long getTimeRange(String table, String type) {
        return jdbcTemplate.queryForObject("select " + ("max".equals(type) ? "max" : "min") + "(time) from " + table, Long.class);
    }

    /**
     * The highest id, or null for an empty table.
     */
    public static Long getFirstId(String table) {
        return jdbcTemplate.queryForObject("select max(id) from " + table, Long.class);
    }

    /**
     * Inserts all rows with one statement. Each non-static field but id is a column, named by its
     * Column annotation or else its name in snake_case.
     */
    public static <T> void insert(String table, List<T> list) {
        List<Field> fields = new ArrayList<>();
        StringJoiner columns = new StringJoiner(",", "(", ")");
        StringJoiner marks = new StringJoiner(",", "(", ")");
        for (Field field : list.get(0).getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || "id".equals(field.getName())) {
                continue;
            }
            Column column = field.getAnnotation(Column.class);
            columns.add("`" + (column != null ? column.name() : field.getName().replaceAll("([A-Z])", "_$1").toLowerCase()) + "`");
            marks.add("?");
            ReflectionUtils.makeAccessible(field);
            fields.add(field);
        }
        List<Object> args = new ArrayList<>();
        list.forEach(row -> fields.forEach(field -> args.add(ReflectionUtils.getField(field, row))));
        jdbcTemplate.update("insert into " + table + " " + columns + " values "
                + String.join(",", Collections.nCopies(list.size(), marks.toString())), ps -> {
            for (int i = 0; i < args.size(); i++) {
                ps.setObject(i + 1, args.get(i));
            }
        });
    }

    public static void truncateTable(String table) {
        jdbcTemplate.execute("truncate table " + table);
    }

    /**
     * @param sql the column and index list of CreateTableSql, in parentheses.
     */
    public static void createTable(String sql, String tableName) {
        jdbcTemplate.execute("create table " + tableName + " " + sql);
    }

    /**
     * Runs a query whose columns are aliased srcIp, upflow and downflow.
     */
    public static List<DstIpTotalFlow> getFlowSumQuery(String sql) {
        return jdbcTemplate.query(sql, (rs, i) -> new DstIpTotalFlow(rs.getLong("upflow"), rs.getLong("downflow"), null, rs.getString("srcIp")));
    }

    public static int executeUpdate(String sql) {
        return jdbcTemplate.update(sql);
    }
}
