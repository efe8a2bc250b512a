package com.welnovan.sdk.internal;

import android.util.Pair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows to call methods from any class.
 */
public final class Mirror {

  /**
   * Call a no static method from an instance of an object with arguments
   * and return the value.
   *
   * @param instance The instance of any class that will receive the
   *                 method call
   * @param name The name of the method
   * @param args The arguments to pass through the method call
   * @param <T> The return value that may be wrapped
   * @return The value returned if the method is not void
   * @throws Exception If any unexpected error occurs
   */
  public static <T> T call(Object instance,
                           String name,
                           Arg<?>... args) throws Exception {

    Pair<Object[], Class<?>[]> params = mapArg(args);

    return invokeMethod(instance, name, params.first, params.second);
  }

  /**
   * Returns null both on any failure and when the method itself returns null, so the two cannot be
   * told apart.
   */
  public static <T> T callSilent(Object instance,
                           String name,
                           Arg<?>... args) {
    try {
      return Mirror.call(instance, name, args);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Call a static method of a class  with arguments
   * and return the value.
   *
   * @param className The name of the class
   * @param name The name of the method that may be static
   * @param args The arguments to pass through the method call
   * @return The value returned if the method is not void
   * @throws Exception If any unexpected error occurs
   */
  public static Object callStatic(String className,
                                  String name,
                                  Arg<?>... args) throws Exception {
    Class<?> clazz = Class.forName(className);

    // Passing the Class object makes invokeMethod search that class and invoke with it as
    // receiver, which works for static methods.
    return call(clazz, name, args);
  }

  /**
   * Instantiates an object using the full class name and constructor
   * arguments.
   *
   * @param className The complete class name
   * @param args The arguments to pass through the constructor
   * @return The instance of the object
   * @throws Exception If there is an unexpected error
   */
  public static Object construct(String className,
                                 Arg<?>... args) throws Exception {

    Pair<Object[], Class<?>[]> params = mapArg(args);

    Class<?> clazz = Class.forName(className);

    // Parameter types come from each Arg's raw type and must match the declared constructor
    // exactly.
    Constructor<?> constructor = clazz.getDeclaredConstructor(params.second);

    // Allows private constructors to be used.
    constructor.setAccessible(true);

    return constructor.newInstance(params.first);
  }

  /**
   * Allows to retrieve the instance of a class.
   *
   * @param className The class name
   * @return The instance of the class created by using getInstance method
   * that should be or return the class itself
   * @throws Exception If there is an unexpected error.
   */
  public static Object instance(String className) throws Exception {
    return Mirror.callStatic(className, "getInstance");
  }

  public static Object instanceSilent(String className) {
    try {
      return instance(className);
    } catch (Exception e) {
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T invokeMethod(Object instance,
                                    String methodName,
                                    Object[] args,
                                    Class<?>[] types)
    throws Exception {

    // A Class argument is treated as the target of a static call rather than an instance of Class.
    Class<?> clazz = instance instanceof Class
      ? (Class<?>) instance
      : instance.getClass();

    // getDeclaredMethod sees private methods but not methods declared only in superclasses.
    Method method = clazz.getDeclaredMethod(methodName, types);

    method.setAccessible(true);

    // The unchecked cast is not checked here; a wrong T fails with ClassCastException where the
    // caller uses the result.
    return (T) method.invoke(instance, args);
  }

  // Maps the arguments
  private static Pair<Object[], Class<?>[]> mapArg(Arg<?>... arguments) {

    List<Object> objectList = new ArrayList<>();
    List<Class<?>> classList = new ArrayList<>();

    // Order is kept so values and types line up with the target's parameter order.
    for (Arg<?> param : arguments) {
      objectList.add(param.getObject());
      classList.add(param.getRawType());
    }

    Class<?>[] classes = classList.toArray(new Class[classList.size()]);

    return new Pair<>(objectList.toArray(), classes);
  }
}
