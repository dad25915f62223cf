/*
 * Before any beans are created, scans the configured base package with AutoTableInterfaceScanner
 * and registers what it finds into the bean definition registry.
 */
package com.jaltatia.ignite.tlog.core.autotables.proxy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;

public class ProxyRegister implements BeanDefinitionRegistryPostProcessor {

	private String basePackage;
	
    public ProxyRegister(String basePackage) {
        this.basePackage = basePackage;
    }

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		// A null or empty base package skips scanning, so no definitions are added.
		if (StringUtils.isEmpty(basePackage)) {
			return;
		}
		AutoTableInterfaceScanner scanner = new AutoTableInterfaceScanner(registry);
		scanner.doScan(basePackage);
	}

	/**
	 * Nothing is done at the bean-factory stage; all work happens during registry processing.
	 */
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory configurableListableBeanFactory)
			throws BeansException {
	}

}
