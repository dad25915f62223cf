/*
 * Declares an access level for a handler method and decodes packed permission ints: the low four
 * bits hold the level (IGNORE 1, USER 2, ADMIN 3) and the two top bits mark site and account
 * interfaces. The Impl checks mask each part separately, so 0x40000002 reads both as an account
 * API and as USER.
 */
package com.jaltatia.ignite.jeelib.authority;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API权限控制 1: 无限制 2: 用户 3: 管理员
 */
@Documented
@Target(ElementType.METHOD)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiPermission {

	static final int IGNORE = 1;
	static final int USER = 2;
	static final int ADMIN = 3;
	static final int SITE_API = 0x80000000; //Site接口标记
	static final int ACCOUNT_API = 0x40000000; //帐号接口标记

	/**
	 * 权限
	 */
	int value() default IGNORE;

	public class Impl{
		private static int MASK = 0xF;
		public static final boolean isSiteApi(int value) {
			return (value & SITE_API) != 0;
		}

		public static final boolean isAccountApi(int value) {
			return (value & ACCOUNT_API) != 0;
		}

		public static final boolean isIgnore(int value) {
			return (value & MASK) == IGNORE;
		}

		public static final boolean isUser(int value) {
			return (value & MASK) == USER;
		}

		public static final boolean isAdmin(int value) {
			return (value & MASK) == ADMIN;
		}
	}
}
