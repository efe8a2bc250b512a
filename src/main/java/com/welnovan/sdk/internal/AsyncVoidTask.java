package com.welnovan.sdk.internal;

/**
 * Represent a task that doesn't return any value.
 */
@FunctionalInterface
public interface AsyncVoidTask {
  /**
   * May throw checked exceptions; Async wraps them in AsyncException.
   */
  void run() throws Exception;
}
