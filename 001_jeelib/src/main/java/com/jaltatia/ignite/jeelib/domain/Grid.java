/*
 * Paging and filtering request that also carries the query result through its superclass. Callers
 * fill start, limit, the filter maps and sort pairs, or receive them from JSON, where sort goes
 * through PairDeserialize. Repository calls get gridMetadata attached by the metadata interceptor,
 * and it is never written to JSON. GridSerializer writes only total and list once total is zero or
 * more, and the full bean otherwise.
 */
package com.jaltatia.ignite.jeelib.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.jaltatia.ignite.jeelib.dao.GridMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.Range;

@JsonSerialize(using = GridSerializer.class)
public class Grid<T> extends GridWithoutFilter<T> {
    /**
     * These constraints are checked only when Bean Validation runs on the object: start must be at
     * least 0 and limit between 1 and 1000, both reporting PARAMS_WRONG_RANGE.
     */
    @Min(value = 0, message = "PARAMS_WRONG_RANGE")
    private long start = 0;
    @Range(min = 1, max = 1000, message = "PARAMS_WRONG_RANGE")
    private int limit = 10;
    private Map<String, Object> filterAnd = new HashMap<>();
    private Map<String, Object> filterOr = new HashMap<>();
    @JsonDeserialize(using = PairDeserialize.class)
    private List<Pair> sort = new ArrayList<>();
    private String errorMessage;

    @JsonIgnore
    private GridMetadata gridMetadata;

    public Grid() {
    }

    /**
     * The int arguments widen into the long start; no range check happens here.
     */
    public Grid(int start, int limit) {
        this.start = start;
        this.limit = limit;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Grid{");

        stringBuilder.append("start:").append(this.start).append(";");
        stringBuilder.append("limit:").append(this.limit).append(";");
        stringBuilder.append("total:").append(this.getTotal()).append(";");

        stringBuilder.append("sort:").append(this.sort).append(";");

        if (filterAnd != null && filterAnd.size() != 0) {
            stringBuilder.append("filterAnd:[");
            for (Map.Entry<String, Object> entry : filterAnd.entrySet()) {
                stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append(",");

            }
            // Drops the trailing comma after the last entry; the size check above guarantees at
            // least one entry, so a comma is there to remove.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.append("];");
        }
        if (filterOr != null && filterOr.size() != 0) {

            stringBuilder.append("filterOr:[");
            for (Map.Entry<String, Object> entry : filterOr.entrySet()) {
                stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            stringBuilder.append("];");
        }
        // Removes the last ';' before closing. Example with start 0, limit 10, no filters and the
        // default empty sort: Grid{start:0;limit:10;total:, then the total, then ;sort:[]}.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1).append("}");
        return stringBuilder.toString();
    }

    public void addFilterAnd(String filterKey, String filterValue) {
        this.filterAnd.put(filterKey, filterValue);
    }

    /**
     * The raw list value is stored as is, next to string values in the same map.
     */
    public void addFilterAnd(String filterKey, List filterValue) {
        this.filterAnd.put(filterKey, filterValue);
    }

    public void addFilterOr(String filterKey, String filterValue) {
        this.filterOr.put(filterKey, filterValue);
    }

    /**
     * Appends, so sort keys keep the order in which they are added.
     */
    public void addOrder(String key, String desc) {
        this.sort.add(new Pair(key, desc));
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public Map<String, Object> getFilterAnd() {
        return filterAnd;
    }

    public void setFilterAnd(Map<String, Object> filterAnd) {
        this.filterAnd = filterAnd;
    }

    public Map<String, Object> getFilterOr() {
        return filterOr;
    }

    public void setFilterOr(Map<String, Object> filterOr) {
        this.filterOr = filterOr;
    }

    public List<Pair> getSort() {
        return sort;
    }

    public void setSort(List<Pair> sort) {
        this.sort = sort;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public GridMetadata getGridMetadata() {
        return gridMetadata;
    }

    public void setGridMetadata(GridMetadata gridMetadata) {
        this.gridMetadata = gridMetadata;
    }
}
