package com.welnovan.sdk.cloud;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs a method of a client api, found by name and parameter types, on a worker thread and waits
 * for it at most a given time.
 */
class TimeoutRequest<T> {

    private static final long DEFAULT_TIMEOUT_MS = 30000L;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Object target;
    private final String method;
    private final Object[] args;
    private final Class[] types;

    TimeoutRequest(Object target, String method, Object[] args, Class[] types) {
        this.target = target;
        this.method = method;
        this.args = args;
        this.types = types;
    }

    T run() throws Exception {
        return run(DEFAULT_TIMEOUT_MS);
    }

    /**
     * @return what the method returns
     * @throws ClientApiBase.TimeoutException when it has not returned after {@code timeoutMs}
     * @throws Exception what the method throws
     */
    @SuppressWarnings("unchecked")
    T run(long timeoutMs) throws Exception {
        final Method m = target.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        Future<Object> future = EXECUTOR.submit(() -> m.invoke(target, args));
        try {
            return (T) future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            future.cancel(true);
            throw new ClientApiBase.TimeoutException();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof InvocationTargetException) {
                cause = cause.getCause();
            }
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw new Exception(cause);
        }
    }
}
