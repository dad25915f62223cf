/*
 * Reads the EnableAuthority attributes of the importing class and registers them as the
 * authorityProperties bean that the filter autowires. Nothing is registered when the attributes
 * are absent.
 */
package com.jaltatia.ignite.jeelib.authority;

import java.util.Map;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.StringUtils;

public class AuthorityRegister implements ImportBeanDefinitionRegistrar {

	@Override
	public void registerBeanDefinitions(AnnotationMetadata annotationMetadata, BeanDefinitionRegistry beanDefinitionRegistry) {
		Map<String, Object> attributes = annotationMetadata.getAnnotationAttributes(EnableAuthority.class.getName());
		if (attributes == null)
			return;
		BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(AuthorityProperties.class);

		String[] apiUrlPrefix = (String[])attributes.get("apiUrlPrefix");
		// An explicitly empty array also falls back to /tums/, so the prefix list never ends up
		// empty.
		apiUrlPrefix = (apiUrlPrefix == null || apiUrlPrefix.length == 0) ? new String[] { "/tums/" } : apiUrlPrefix;
		builder.addPropertyValue("apiUrlPrefix", apiUrlPrefix);

		// value wins when set to TOKEN; when it is SESSION, the default, authMode decides. Both
		// @EnableAuthority(TOKEN) and @EnableAuthority(authMode = TOKEN) therefore give TOKEN.
		EnableAuthority.AuthMode authMode = (EnableAuthority.AuthMode) attributes.get("value");
		if(authMode.equals(EnableAuthority.AuthMode.SESSION)){
			authMode = (EnableAuthority.AuthMode) attributes.get("authMode");
		}
		builder.addPropertyValue("authMode", authMode);

		String  tokenName = (String) attributes.get("tokenName");
		// An empty name leaves the property null, and the filter then reads the parameter named
		// token.
		if(!StringUtils.isEmpty(tokenName)){
			builder.addPropertyValue("tokenName", tokenName);
		}

		beanDefinitionRegistry.registerBeanDefinition("authorityProperties",builder.getBeanDefinition());
	}
}
