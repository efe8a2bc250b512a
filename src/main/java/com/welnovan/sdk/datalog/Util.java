/*
 * Reflection helpers that create an object or call a method by its name. Each one makes the member
 * accessible first, so non-public members can be reached, and reflection failures propagate as
 * checked exceptions.
 */
package com.welnovan.sdk.datalog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

class Util {

    /**
     * A non-null ctorParameter selects the constructor declared with exactly paramT; otherwise the
     * no-argument constructor is used.
     */
    public static Object createInstance(String className, Object ctorParameter, Class<?> paramT)
            throws Exception {
        if (ctorParameter != null) {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(paramT);
            constructor.setAccessible(true);
            return constructor.newInstance(ctorParameter);
        } else {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
    }

    /**
     * Branches on paramT rather than on the argument, so a null argument can still reach a
     * one-parameter method; only methods declared on the object's runtime class itself are found.
     */
    static Object invokeMethod(Object object, String methodName, Object methodParameter, Class<?>
            paramT) throws Exception {
        if (paramT != null) {
            Method method = object.getClass().getDeclaredMethod(methodName, paramT);
            method.setAccessible(true);
            return method.invoke(object, methodParameter);
        } else {
            Method method = object.getClass().getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(object);
        }
    }
}
