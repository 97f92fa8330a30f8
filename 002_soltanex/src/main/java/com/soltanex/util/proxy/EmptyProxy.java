package com.soltanex.util.proxy;

import com.google.common.base.Defaults;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implementations of interfaces that do nothing, e.g. for sentinel values.
 */
public final class EmptyProxy {

	private EmptyProxy() {
	}

	/**
	 * Every method returns the default value of its return type (null, 0 or false). equals is
	 * identity.
	 */
	public static <T> T nullImplementation(final Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("equals") && method.getParameterTypes().length == 1) {
					return proxy == args[0];
				}
				if (method.getName().equals("hashCode") && method.getParameterTypes().length == 0) {
					return System.identityHashCode(proxy);
				}
				if (method.getName().equals("toString") && method.getParameterTypes().length == 0) {
					return "Empty " + type.getSimpleName();
				}
				return Defaults.defaultValue(method.getReturnType());
			}
		}));
	}
}
