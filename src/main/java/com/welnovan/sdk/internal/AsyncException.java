package com.welnovan.sdk.internal;

/**
 * Represent an unchecked exception wrapper where it allows to
 * instantiate as to wrap checked exceptions in an
 * unchecked exception.
 */
class AsyncException extends RuntimeException {
  /**
   * Copies the cause's message so the wrapper reads the same in logs.
   */
  public AsyncException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
