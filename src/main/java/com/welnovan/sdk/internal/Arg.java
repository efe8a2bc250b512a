package com.welnovan.sdk.internal;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * All argument types are converted into a specific generic type
 * that is the general type by default or using the provided type
 * by the user.
 *
 * Use the `as` method to replace the default type.
 * @param <T> The general type
 */
public final class Arg<T> {
  /**
   * The wrapped value; it must be non-null because the constructor reads its runtime class.
   */
  private final T object;
  private TypeToken<T> type;
  private Class<T> rawType;

  private Arg(T o) {
    this.object = o;
    // Defaults to the runtime class, which can be a subclass of the declared parameter type;
    // reflective lookup by exact type then fails unless as() is used.
    this.type = TypeToken.get((Class<T>) o.getClass());
    this.rawType = (Class<T>) o.getClass();
  }

  /**
   * Wraps the object using its runtime class as type.
   *
   * @param o The object
   * @param <T> The general type for inference
   * @return A new instance
   */
  public static <T> Arg<T> from(T o) {
    return new Arg<>(o);
  }

  /**
   *
   * @param c The class type to interpret
   * @return this to concatenate another method
   */
  public Arg<T> as(Class<T> c) {
    this.rawType = c;
    this.type = TypeToken.get(c);
    return this;
  }

  /**
   *
   * @return The object
   */
  public T getObject() {
    return object;
  }

  /**
   *
   * @return The interpreted class
   */
  public Class<T> getRawType() {
    return rawType;
  }

  /**
   *
   * @return The interpreted Type
   */
  public Type getType() {
    return type.getType();
  }
}
