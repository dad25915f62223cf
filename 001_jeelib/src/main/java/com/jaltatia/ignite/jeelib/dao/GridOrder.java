/*
 * Marks a repository method with its sort keys, read at run time: plain property names in value
 * and alias-to-name pairs in alias.
 */
package com.jaltatia.ignite.jeelib.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface GridOrder {
    String[] value() default "";

    Element[] alias() default {};
}
