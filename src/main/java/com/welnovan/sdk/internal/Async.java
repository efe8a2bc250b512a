package com.welnovan.sdk.internal;

import com.welnovan.sdk.logging.BlkiLog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Execute asynchronous task using a thread.
 */
public final class Async {

  public static final long TIMEOUT_DEFAULT = 3000L;
  public static final long TIMEOUT_LONG = 30000L;

  /**
   * Runs an asynchronous task and waits for its result.
   *
   * @param task An asynchronous task
   * @param timeout The maximum time to wait in milliseconds
   * @return The result, or null if the task failed or timed out
   */
  public static <T> T await(AsyncAwaitTask<T> task, long timeout) {

    Preconditions.checkNotNull(task);

    ExecutorService executor = Executors.newSingleThreadExecutor();

    try {
      // Checked exceptions from the task are wrapped so the Callable can rethrow them; they reach
      // the caller only as the logged ExecutionException.
      Future<T> future = executor.submit(() -> {
        try {
          return task.run();
        } catch (Exception e) {
          throw new AsyncException(e);
        }
      });

      // Blocks the calling thread for up to timeout milliseconds; on timeout the task keeps
      // running in the background.
      return future.get(timeout, TimeUnit.MILLISECONDS);

    } catch (RejectedExecutionException
      | InterruptedException
      | ExecutionException
      | TimeoutException e) {

      // Every failure is logged and then collapsed into a null result.
      BlkiLog.error(e);

    } finally {
      executor.shutdown();
    }

    return null;
  }

  public static <T> T await(AsyncAwaitTask<T> task) {
    return await(task, TIMEOUT_DEFAULT);
  }

  /**
   * Runs an asynchronous task without waiting for it.
   *
   * @param task An asynchronous task
   */
  public static void process(AsyncVoidTask task) {

    Preconditions.checkNotNull(task);

    ExecutorService executor = Executors.newSingleThreadExecutor();

    try {
      executor.submit(() -> {
        try {
          task.run();
        } catch (Exception e) {
          throw new AsyncException(e);
        }
      });
    } catch (RejectedExecutionException ex) {
      BlkiLog.error(ex);
    } finally {
      executor.shutdown();
    }
  }
}
