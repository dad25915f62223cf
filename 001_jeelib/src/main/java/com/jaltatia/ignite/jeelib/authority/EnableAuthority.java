/*
 * Turns on the authority module by importing the marker configuration and AuthorityRegister, which
 * turns these attributes into the authorityProperties bean.
 */
package com.jaltatia.ignite.jeelib.authority;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import({ AuthorityMarkerConfiguration.class, AuthorityRegister.class })
public @interface EnableAuthority {
	// value and authMode combine: value TOKEN wins, otherwise authMode chooses.
	AuthMode value() default AuthMode.SESSION;
	String[] apiUrlPrefix() default { "/tums/" };
	AuthMode authMode() default AuthMode.SESSION;
	String tokenName() default "";
	String readMode() default "default";
	/**
	 * 鉴权方式
	 */
    enum AuthMode{
		/**
		 * Session
		 */
		SESSION, 
		/**
		 * Token
		 */
		TOKEN;
	}
}
