package com.jaltatia.ignite.jeelib;

import com.jaltatia.ignite.jeelib.authority.EnableAuthority;
import com.jaltatia.ignite.jeelib.dao.EnableRepository;
import com.jaltatia.ignite.jeelib.validate.EnableValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 启用 JeeLib 工具包
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@EnableAuthority
@EnableValidator
@EnableRepository
public @interface EnableJeelib {
	
}
