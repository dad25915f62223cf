/*
 * Registers the authority beans once EnableAuthority has imported its marker bean and the servlet
 * API is present. It adds a PermissionManager that maps handler paths to levels, and a default
 * AuthorityEntrance unless the application supplies one. Nested groups add the filter and Redis
 * session manager when RedisTemplate is on the classpath, the project-check aspect when AspectJ is
 * present, and the token filter with a TokenHelper. The filter reads the entrance and session
 * manager built here.
 */
package com.jaltatia.ignite.jeelib.authority;

import com.jaltatia.ignite.jeelib.JeelibConfiguration;
import com.jaltatia.ignite.jeelib.basecloud.TokenFilter;
import com.jaltatia.ignite.jeelib.basecloud.TokenHelper;
import com.jaltatia.ignite.jeelib.basecloud.TokenUtil;

import javax.servlet.Servlet;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.core.RedisTemplate;

@JeelibConfiguration
@ConditionalOnClass(Servlet.class)
@ConditionalOnBean(AuthorityMarkerConfiguration.Marker.class)
@Order(Ordered.LOWEST_PRECEDENCE)
public class AuthorityAutoConfiguration {

	@Bean
	public PermissionManager getPermissionManager() {
		return new PermissionManager();
	}

	/**
	 * Backs off when the application declares its own AuthorityEntrance, which is how token checks
	 * get a working implementation; the default rejects every token.
	 */
	@Bean
	@ConditionalOnMissingBean(AuthorityEntrance.class)
	public AuthorityEntrance getAuthorityEntrance(){
		return new AuthorityEntranceImpl();
	}


	@ConditionalOnClass(value = {RedisTemplate.class})
	@Configuration
	public class AccountAuthorityAutoConfiguration {
		@Bean
		public AuthorityFilter getAuthorityFilter() {
			return new AuthorityFilter();
		}

		@Bean
		public AuthoritySessionManager getSessionManager() {
			return new AuthoritySessionManager();
		}
	}

	@ConditionalOnClass(value = {ProceedingJoinPoint.class})
	@Configuration
	public class projectCheck{
		@Bean
		public ProjectAuthorityCheckAspect getProjectAuthorityCheckAspect() {
			return new ProjectAuthorityCheckAspect();
		}
	}
	

	@JeelibConfiguration
	public class TokenAutoConfiguration{
		@Bean
		public TokenFilter getTokenFilter() {
			return new TokenFilter();
		}
		@Bean
		public TokenHelper getTokenHelper(){
			// Each TokenHelper call forwards to the static TokenUtil methods, so the helper keeps
			// no state of its own.
			return new TokenHelper() {
				@Override
				public void setToken(String cloudUsername, String token) {
					TokenUtil.setToken(new TokenUtil.UserToken(cloudUsername, token));
				}
		
				@Override
				public String getToken() {
					return TokenUtil.getToken();
				}
		
				@Override
				public void deleteToken() {
					TokenUtil.deleteToken();
				}
		
				@Override
				public String getCloudUsername() {
					return TokenUtil.getCloudUsername();
				}
			};
		}
	}
}
