/*
 * Checks Grid's JSON form through JsonUtils. It reads request fields from JSON, writes result
 * fields and reads them back, and tries an unreadable string.
 */
package com.jaltatia.ignite.jeelib.domain;

import com.jaltatia.ignite.jeelib.utils.JsonUtils;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GridJsonTest {

    @Test
    void gridRequestAndResultRoundTrip() {
        Grid<String> grid = JsonUtils.json2bean("{\"start\":20,\"limit\":10,\"filterAnd\":{\"name\":\"a\"},"
                + "\"sort\":[{\"id\":\"desc\"},{\"name\":\"asc\",\"age\":1},\"x\"]}", Grid.class);
        assertEquals(20, grid.getStart());
        assertEquals("a", grid.getFilterAnd().get("name"));
        assertEquals(2, grid.getSort().size());
        assertEquals("id", grid.getSort().get(0).getKey());
        assertEquals("desc", grid.getSort().get(0).getValue());
        assertEquals("asc", grid.getSort().get(1).getValue());

        grid.setTotal(2);
        grid.setList(List.of("a", "b"));
        String json = JsonUtils.bean2Json(grid);
        // start, filterAnd and sort are still set, yet with total 2 the JSON holds only total and
        // list. json2Map reads total back as the string "2".
        assertEquals(Map.of("total", "2", "list", List.of("a", "b")), JsonUtils.json2Map(json));
        Grid<String> back = JsonUtils.json2bean(json, Grid.class);
        assertEquals(2, back.getTotal());
        assertEquals(List.of("a", "b"), back.getList());
    }

    @Test
    void gridWithNegativeTotalIsWrittenWhole() {
        // A total of -1 makes the request fields start, filterAnd and sort appear in the output,
        // unlike the result-only form above.
        Grid<String> grid = new Grid<>(20, 10);
        grid.setTotal(-1);
        grid.addFilterAnd("name", "a");
        grid.addOrder("id", "desc");
        Map<String, Object> json = JsonUtils.json2Map(JsonUtils.bean2Json(grid));
        assertEquals("-1", json.get("total"));
        assertEquals("20", json.get("start"));
        assertEquals(Map.of("name", "a"), json.get("filterAnd"));
        // addOrder entries are written as objects with key and value fields, not the {field:
        // direction} form that reading accepts.
        assertEquals(List.of(Map.of("key", "id", "value", "desc")), json.get("sort"));
    }

    @Test
    void unreadableJsonGivesNull() {
        // Malformed input makes json2bean return null instead of throwing.
        assertNull(JsonUtils.json2bean("{not json", Grid.class));
    }
}
