/*
 * Describes one grid filter, used only inside GridFilterAnd or GridFilterOr. BaseRepositoryImpl
 * reads the entity path from name, falling back to value, and the request key from alias, falling
 * back to the path.
 */
package com.jaltatia.ignite.jeelib.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 过滤组件注解
 */
@Documented
@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Element {
    /**
     * 对应的表字段名称
     */
    String value() default "";

    // Takes priority over value when both are set.
    String name() default "";
    /**
     * 过滤类型
     */
    GridMetadata.FILTER_TYPE filterType() default GridMetadata.FILTER_TYPE.equal;

    /**
     * 过滤参数的别名
     */
    String alias() default "";

    /**
     * 数据类型
     */
    GridMetadata.DATA_TYPE dataType() default GridMetadata.DATA_TYPE.STRING;
}
