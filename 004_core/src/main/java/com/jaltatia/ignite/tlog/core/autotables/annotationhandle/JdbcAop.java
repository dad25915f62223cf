package com.jaltatia.ignite.tlog.core.autotables.annotationhandle;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <li>Description: 标记方法,由JdbcAspect根据方法上的注解为Grid参数设置元数据 </li>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JdbcAop {
}
