/*
 * Adds a Grid-driven paged query to the standard JPA repository. findAll turns a Grid into one
 * Specification: it reads the filter elements, sort map and distinct flag from the grid's metadata
 * and matches them against the grid's request values. buildFilterPredicate maps each Element to a
 * predicate, or to null to skip it. getExpressByName resolves dotted paths through joins.
 * switchClass boxes primitive attribute types so that numeric strings can be parsed to them.
 */
package com.jaltatia.ignite.jeelib.dao;

import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.jeelib.domain.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.NumberUtils;
import org.springframework.util.StringUtils;

public class BaseRepositoryImpl<T, ID extends Serializable>  extends SimpleJpaRepository<T, ID> implements BaseRepository<T, ID> {

    private JpaEntityInformation<T, ?> entityInformation;
    private EntityManager entityManager;
    /**
     * findAll reads metadata from its grid argument, not from this field.
     */
    private GridMetadata gridMetadata;

    public BaseRepositoryImpl(JpaEntityInformation<T, ?> entityInformation, EntityManager entityManager) {
        super(entityInformation, entityManager);
    }

    public BaseRepositoryImpl(Class<T> domainClass, EntityManager em) {
        super(domainClass, em);
    }


    public GridMetadata getGridMetadata() {
        return gridMetadata;
    }

    public void setGridMetadata(GridMetadata gridMetadata) {
        this.gridMetadata = gridMetadata;
    }

    @Override
    public Grid<T> findAll(final Grid<T> grid) {
        // The lambda is cast to Specification & Serializable so that the resulting specification
        // is also Serializable.
        Page page = findAll( (Specification<T> & Serializable) (root, query, cb)->{
            List<Predicate> list = new ArrayList<>();
            query.distinct(grid.getGridMetadata().getDistinct());

            //fix grid filterAnd
            List<Element> filterAndElements = grid.getGridMetadata().getFilterAnd();
            // The AND group applies only when both the metadata elements and the request values
            // are non-empty. Elements that yield null are dropped, and the remaining predicates
            // are ANDed.
            if (!CollectionUtils.isEmpty(filterAndElements) && !CollectionUtils.isEmpty(grid.getFilterAnd())) {
                List<Predicate> filterAndList = new ArrayList<>();
                filterAndElements.forEach(filterAnd -> {
                    Predicate predicate = buildFilterPredicate(root, cb, filterAnd, grid.getFilterAnd());
                    if (predicate != null) {
                        filterAndList.add(predicate);
                    }
                });
                if (filterAndList.size() > 0) {
                    Predicate[] p = new Predicate[filterAndList.size()];
                    list.add(cb.and(filterAndList.toArray(p)));
                }
            }
            //fix grid filterOr
            List<Element> filterOrElements = grid.getGridMetadata().getFilterOr();
            // The OR group is added as one disjunction and then ANDed with the AND group: with a,
            // b (AND) and c, d (OR), the WHERE clause is (a AND b) AND (c OR d).
            if (!CollectionUtils.isEmpty(filterOrElements) && !CollectionUtils.isEmpty(grid.getFilterOr())) {
                List<Predicate> filterOrList = new ArrayList<>();
                filterOrElements.forEach(filterOr -> {
                    Predicate predicate = buildFilterPredicate(root, cb, filterOr, grid.getFilterOr());
                    if (predicate != null) {
                        filterOrList.add(predicate);
                    }
                });
                if (filterOrList.size() > 0) {
                    Predicate[] p = new Predicate[filterOrList.size()];
                    list.add(cb.or(filterOrList.toArray(p)));
                }
            }
            if (list.size() > 0) {
                Predicate[] predicates = new Predicate[list.size()];
                query.where(cb.and(list.toArray(predicates)));
            }
            Map<String, String> order = grid.getGridMetadata().getOrder();
            // Only sort keys listed in the metadata order map are used, and the map value is the
            // entity path. With sort [time: desc] and order {time: createTime}, the result is
            // ORDER BY createTime DESC. Any value other than exactly "desc" sorts ascending.
            if (!CollectionUtils.isEmpty(order) && !CollectionUtils.isEmpty(grid.getSort())) {
                List<Pair> sort = grid.getSort();
                List<javax.persistence.criteria.Order> orders = new ArrayList<>();
                sort.forEach(pair -> {
                    if (order.containsKey(pair.getKey())) {
                        Expression expression = getExpressByName(order.get(pair.getKey()), root);
                        orders.add("desc".equals(pair.getValue()) ? cb.desc(expression) : cb.asc(expression));
                    }
                });
                query.orderBy(orders);
            }
            return query.getRestriction();
        }, new PageRequest((int)Math.floor(grid.getStart()/grid.getLimit()), grid.getLimit(), Sort.unsorted()) {
            // start is a row offset, which need not fall on a page boundary
            @Override
            public long getOffset() {
                return grid.getStart();
            }
        });
        // The total and the page content are written back into the same grid that was passed in,
        // which is also returned.
        grid.setTotal(page.getTotalElements());
        grid.setList(page.getContent());
        return grid;
    }

    /**
     * A null return means this element adds no condition to the query.
     */
    private static Predicate buildFilterPredicate(Root root, CriteriaBuilder cb, Element element, Map filterData) {
        //`name` takes priority; `value` is used only when `name` is empty
        String name = element.name();
        if (StringUtils.isEmpty(name)) {
            name = element.value();
        }
        // If both name and value are empty, an IllegalArgumentException is thrown.
        Assert.hasText(name, "Grid Filter name NOT NULL");
        String alias = element.alias();
        if (StringUtils.isEmpty(alias)) {
            alias = name;
        }
        //返回null 将不查询此字段
        Object objData = filterData.get(alias);
        if (objData == null) {
            return null;
        }
        Expression expression = getExpressByName(name, root);
        if (expression == null) {
            return null;
        }
        // Every type except "in" compares against the value's string form, so 5 becomes "5".
        if (element.filterType() != GridMetadata.FILTER_TYPE.in) {
            objData = String.valueOf(objData);
        }
        switch (element.filterType()) {
            case equal:
                return cb.equal(expression, objData);
            case unequal:
                return cb.notEqual(expression, objData);
            case great:
                if (StringUtils.isEmpty(objData)) {
                    return null;
                }
                // The string is parsed to the attribute's boxed type: for an int attribute, "42"
                // becomes Integer 42. Text that is not numeric makes NumberUtils throw.
                Number greatNumber = NumberUtils.parseNumber((String) objData, switchClass(expression.getJavaType()));
                if (greatNumber instanceof Long) {
                    return cb.greaterThan(expression, (Long) greatNumber);
                } else {
                    return cb.greaterThan(expression, (Comparable) greatNumber);
                }
            case less:
                if (StringUtils.isEmpty(objData)) {
                    return null;
                }
                Number lessNumber = NumberUtils.parseNumber((String) objData, switchClass(expression.getJavaType()));
                if (lessNumber instanceof Long) {
                    return cb.lessThan(expression, (Long) lessNumber);
                } else {
                    return cb.lessThan(expression, (Comparable) lessNumber);
                }

            case greatOrEqual:
                if (StringUtils.isEmpty(objData)) {
                    return null;
                }
                Number greatOrEqualNumber = NumberUtils.parseNumber((String) objData, switchClass(expression.getJavaType()));
                if (greatOrEqualNumber instanceof Long) {
                    return cb.greaterThanOrEqualTo(expression, (Long) greatOrEqualNumber);
                } else {
                    return cb.greaterThanOrEqualTo(expression, (Comparable) greatOrEqualNumber);
                }
            case lessOrEqual:
                if (StringUtils.isEmpty(objData)) {
                    return null;
                }
                Number lessOrEqualNumber = NumberUtils.parseNumber((String) objData, switchClass(expression.getJavaType()));
                if (lessOrEqualNumber instanceof Long) {
                    return cb.lessThanOrEqualTo(expression, (Long) lessOrEqualNumber);
                } else {
                    return cb.lessThanOrEqualTo(expression, (Comparable) lessOrEqualNumber);
                }
            case like:
                if (StringUtils.isEmpty(objData)) {
                    return null;
                }
                // Contains-match: "abc" becomes "%abc%".
                return cb.like(expression, "%" + objData + "%");

            case in:
                // A single value falls back to equality on its string form; a List becomes IN with
                // each element passed as is.
                if (!(objData instanceof List)) {
                    objData = String.valueOf(objData);
                    return cb.equal(expression, objData);
                }
                List inList = (List) objData;
                CriteriaBuilder.In in = cb.in(expression);
                List<Predicate> list = new ArrayList<>();
                for (Object obj : inList) {
                    in.value(obj);
                }
                list.add(in);
                Predicate[] p = new Predicate[list.size()];
                return cb.and(list.toArray(p));

            // isNull and notNull reach the final return null, so they add no condition.
            case isNull:
                break;
            case notNull:
                break;
            case startWith:
                if (StringUtils.isEmpty(objData)) {
                    return null;
                }
                // Prefix match: "abc" becomes "abc%".
                return cb.like(expression, objData + "%");
        }
        return null;
    }

    /**
     * 从root中获取路径，连表字段以.分隔，例如：user.name
     */
    private static Expression getExpressByName(String name, Root root) {
        // Paths such as "dept.name" reuse a join the root already has on that attribute name and
        // otherwise create a LEFT join. The last segment is read from the final join.
        String[] nameSegment = name.split("\\.");
        if (nameSegment.length == 1) {
            return root.get(name);
        }
        From o = root;
        Set<Join> sets = root.getJoins();
        Map<String, Join> joinMap = new HashMap<>(2);
        sets.forEach(j -> {
            joinMap.put(j.getAttribute().getName(), j);
        });
        for (int i = 0; i < nameSegment.length - 1; i++) {
            o = joinMap.containsKey(nameSegment[i]) ? joinMap.get(nameSegment[i]) : o.join(nameSegment[i], JoinType.LEFT);
        }
        return o.get(nameSegment[nameSegment.length - 1]);
    }

    /**
     * NumberUtils.parseNumber needs a Number subclass, so primitive attribute types are swapped
     * for their wrappers; char and boolean are not mapped.
     */
    private static Map<Class, Class> classMap = new HashMap<>();

    static {
        classMap.put(int.class, Integer.class);
        classMap.put(short.class, Short.class);
        classMap.put(long.class, Long.class);
        classMap.put(byte.class, Byte.class);
        classMap.put(double.class, Double.class);
        classMap.put(float.class, Float.class);
    }

    private static Class switchClass(Class clazz) {
        Class result = classMap.get(clazz);
        return result == null ? clazz : result;
    }
}
