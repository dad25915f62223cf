/*
 * Scans packages for interfaces that extend AutoTableBaseRepository and turns each found
 * definition into one for AutoTableProxyFactoryBean, with the interface name as its constructor
 * argument.
 */
package com.jaltatia.ignite.tlog.core.autotables.proxy;

import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Registers an AutoTableProxyFactoryBean for each interface that extends AutoTableBaseRepository.
 */
public class AutoTableInterfaceScanner extends ClassPathBeanDefinitionScanner {

	public AutoTableInterfaceScanner(BeanDefinitionRegistry registry) {
		// Passing false drops the default Component filters, so only the include filter below
		// picks candidates.
		super(registry, false);
		addIncludeFilter(new AssignableTypeFilter(AutoTableBaseRepository.class));
	}

	@Override
	protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
		// The default check admits only concrete classes, so interfaces must be let through here.
		// The base interface itself is excluded, as it names no row type.
		return beanDefinition.getMetadata().isInterface()
				&& !AutoTableBaseRepository.class.getName().equals(beanDefinition.getBeanClassName());
	}

	@Override
	public Set<BeanDefinitionHolder> doScan(String... basePackages) {
		Set<BeanDefinitionHolder> holders = super.doScan(basePackages);
		for (BeanDefinitionHolder holder : holders) {
			AbstractBeanDefinition definition = (AbstractBeanDefinition) holder.getBeanDefinition();
			// The interface name must be read before setBeanClass below, or the definition would
			// already report the factory bean class.
			definition.getConstructorArgumentValues().addGenericArgumentValue(definition.getBeanClassName());
			definition.setBeanClass(AutoTableProxyFactoryBean.class);
		}
		return holders;
	}
}
