/*
 * Meta-annotation carrying Spring's @Configuration, so a type marked with it is picked up and
 * processed as a configuration class.
 */
package com.jaltatia.ignite.jeelib;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Configuration
public @interface JeelibConfiguration {

}
