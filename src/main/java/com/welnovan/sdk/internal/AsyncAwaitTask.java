package com.welnovan.sdk.internal;

/**
 * Represent a runnable task that retrieve a value.
 */
@FunctionalInterface
public interface AsyncAwaitTask<T> {
  /**
   * Runs the task and returns its result.
   */
  T run() throws Exception;
}
