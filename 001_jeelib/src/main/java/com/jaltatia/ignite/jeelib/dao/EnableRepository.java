package com.jaltatia.ignite.jeelib.dao;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * <h1>@EnableRepository</h1>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@EnableJpaRepositories(basePackages = "com.jaltatia",repositoryFactoryBeanClass = BaseRepositoryFactoryBean.class)
@ComponentScan(basePackageClasses = BaseRepositoryImpl.class)
public @interface EnableRepository {


}
