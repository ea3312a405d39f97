/*
 * Wraps a Future and remembers how it ended. safeGet blocks on the future once and stores either
 * its value or the failure cause, and later calls return what was stored. isOk calls safeGet first
 * and then reports whether a cause was recorded, so it can block until the task finishes.
 */
package org.ralvenex.extension.thread;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池异步执行结果包装,可获取返回处理和捕捉异步执行的中断和运行异常;
 *
 */
public class FutureWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(FutureWrapper.class);

    /**
     * future
     */
    private Future<?> future;
    /**
     * future ret
     */
    private Object ret;

    /**
     * future cause
     */
    private Throwable cause;

    public FutureWrapper(Future<?> future) {
        super();
        this.future = future;
    }

    public Future<?> getFuture() {
        return future;
    }

    public Object getRet() {
        return ret;
    }

    public Throwable getCause() {
        return cause;
    }

    public boolean isOk() {
        safeGet();
        return cause == null;
    }

    /**
     * 安全地获取返回值
     *
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T safeGet() {
        // A null result is not remembered, so a task that returns null is queried with get() again
        // on each call; on a finished future that returns at once.
        if (ret != null) {
            return (T) ret;
        }
        if (cause != null) {
            return null;
        }
        try {
            ret = future.get();
            return (T) ret;
        } catch (InterruptedException e) {
            cause = e;
            LOGGER.error("FutureWrapper - '{}' occured an Interrupted Exception", e.getMessage(), e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for callers further up.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            // Stores the task's own exception rather than the ExecutionException wrapper.
            cause = e.getCause();
            LOGGER.error("FutureWrapper - '{}' occured an Execution Exception", cause.getMessage(), cause);
            return null;
        }
    }

}
