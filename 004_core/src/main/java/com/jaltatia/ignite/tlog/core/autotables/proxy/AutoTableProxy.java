package com.jaltatia.ignite.tlog.core.autotables.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.core.ResolvableType;

/**
 * Hands every call on an interface extending AutoTableBaseRepository to an
 * AutoTableBaseRepositoryImpl for the row type the interface names as its first type argument.
 */
public class AutoTableProxy implements InvocationHandler {

	private final AutoTableBaseRepositoryImpl<?, ?> target;

	public AutoTableProxy(Class<?> interfaces) {
		this.target = new AutoTableBaseRepositoryImpl<>(ResolvableType.forClass(interfaces).as(AutoTableBaseRepository.class).resolveGeneric(0));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
