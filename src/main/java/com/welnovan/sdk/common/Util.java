/*
 * Reflection helpers that build an object from a class name through its declared constructor, or
 * call a declared method by name, forcing access so non-public members work, plus a null-safe
 * string comparison. Every reflection failure propagates to the caller as an exception.
 */
package com.welnovan.sdk.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class Util {

	static Object createInstance (String className) throws Exception {
		Class<?> clazz = Class.forName(className);
		Constructor<?> ctor = clazz.getDeclaredConstructor();
		// setAccessible lets a private or package-private constructor be called, so the target
		// needs only a declared no-argument constructor.
		ctor.setAccessible(true);
		return ctor.newInstance();
	}

	static Object createInstance (String className, Object param, Class<?> clazz) throws Exception {
		// A null param falls back to the no-argument constructor, and clazz is then ignored.
		if (param != null) {
			Class<?> clazzObj = Class.forName(className);
			Constructor<?> ctor = clazzObj.getDeclaredConstructor(clazz);
			ctor.setAccessible(true);
			return ctor.newInstance(param);
		}
		else {
			return createInstance(className);
		}
	}

	static Object createInstance (String className, Object[] params, Class<?>[] clazz) throws Exception {
		Class<?> clazzObj = Class.forName(className);
		Constructor<?> ctor = clazzObj.getDeclaredConstructor(clazz);
		ctor.setAccessible(true);
		return ctor.newInstance(params);
	}

	/**
	 * Null-safe equality: (null, null) gives true, while (null, "a") and ("a", null) give false.
	 */
	static boolean isEqualString(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	static Object invokeMethod (Object o, String methodName) throws Exception {
		// getDeclaredMethod searches only the object's own class, so methods inherited from a
		// superclass are not found.
		Method method = o.getClass().getDeclaredMethod(methodName);
		method.setAccessible(true);
		return method.invoke(o);
	}

	static Object invokeMethod (Object o, String methodName, Object param, Class<?> clazz) throws Exception {
		// With no parameter type, the call falls back to the no-argument overload and param is
		// dropped.
		if (clazz != null) {
			Method method = o.getClass().getDeclaredMethod(methodName, clazz);
			method.setAccessible(true);
			return method.invoke(o, param);
		}
		else {
			return invokeMethod(o, methodName);
		}
	}

	static Object invokeMethod (Object o, String methodName, Object[] params, Class<?>[] clazz) throws Exception {
		Method method = o.getClass().getDeclaredMethod(methodName, clazz);
		method.setAccessible(true);
		return method.invoke(o, params);
	}

}
