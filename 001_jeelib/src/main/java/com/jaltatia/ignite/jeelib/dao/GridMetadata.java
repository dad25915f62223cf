/*
 * Query description that BaseRepositoryImpl.findAll reads from a grid: the AND and OR filter
 * elements, a map from sort key to entity path, and the distinct flag.
 */
package com.jaltatia.ignite.jeelib.dao;

import java.util.List;
import java.util.Map;

public interface GridMetadata {

    List<Element> getFilterAnd();
    List<Element> getFilterOr();
    Map<String,String> getOrder();
    boolean getDistinct();


    enum FILTER_TYPE {
        equal,
        unequal,
        great,
        less,
        like,
        asc,
        desc,
        greatOrEqual,
        lessOrEqual,
        isNull,
        notNull,
        in,
        startWith
    }

    enum DATA_TYPE {
        INTEGER,
        STRING,
        IP
    }

}
