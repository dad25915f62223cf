/*
 * Spring factory bean that exposes a JDK dynamic proxy implementing the given interface. Every
 * call on the proxy goes to an AutoTableProxy built for that interface.
 */
package com.jaltatia.ignite.tlog.core.autotables.proxy;

import java.lang.reflect.Proxy;

import org.springframework.beans.factory.FactoryBean;

public class AutoTableProxyFactoryBean<T> implements FactoryBean<T> {
	
	private Class<T> interfaces;

	public AutoTableProxyFactoryBean(Class<T> interfaces) {
		this.interfaces = interfaces;
	}

	@SuppressWarnings("unchecked")
	public T getObject() throws Exception {
		return (T) Proxy.newProxyInstance(interfaces.getClassLoader(),new Class[] {interfaces},new AutoTableProxy(interfaces));
	}

	public Class<?> getObjectType() {
		return interfaces;
	}

	public boolean isSingleton() {
		return true;
	}

}
