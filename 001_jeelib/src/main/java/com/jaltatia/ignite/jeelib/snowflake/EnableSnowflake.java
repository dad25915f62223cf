package com.jaltatia.ignite.jeelib.snowflake;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 使用@EnableSnowflake标签开启Twitter-Snowflake，可选配置数据中心ID
 * 默认数据中心ID = 1
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(SnowflakeAutoConfiguration.class)
public @interface EnableSnowflake {
}
