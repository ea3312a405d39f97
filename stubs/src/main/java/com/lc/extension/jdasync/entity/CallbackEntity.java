// Stand-in for an async task library that no registry serves: written from the project's callers.
package com.lc.extension.jdasync.entity;

/** How a task ended: its parameter, its result, and success or the exception. */
public class CallbackEntity<P, R> {

    private final DefaultEntity<P, R> entity;
    private final R result;
    private final boolean success;
    private final Throwable ex;

    public CallbackEntity(DefaultEntity<P, R> entity, R result, boolean success, Throwable ex) {
        this.entity = entity;
        this.result = result;
        this.success = success;
        this.ex = ex;
    }

    public DefaultEntity<P, R> getEntity() {
        return entity;
    }

    public R getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public Throwable getEx() {
        return ex;
    }
}
