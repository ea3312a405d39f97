// Stand-in for an async task library that no registry serves: written from the project's callers.
package com.jd.platform.async.wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One task of a graph: a worker applied to a parameter, a callback told of the outcome, and the
 * wrappers that must be done before it starts.
 */
public class WorkerWrapper<T, V> {

    /** Does the work of a wrapper. */
    public interface Worker<T, V> {
        V action(T param);
    }

    /** Hears how the work of a wrapper ended. */
    public interface Callback<T, V> {
        void result(boolean success, T param, V result, Throwable exception);
    }

    private final Worker<T, V> worker;
    private final Callback<T, V> callback;
    private final T param;
    private final List<WorkerWrapper<?, ?>> depends;

    private WorkerWrapper(Builder<T, V> builder) {
        this.worker = builder.worker;
        this.callback = builder.callback;
        this.param = builder.param;
        this.depends = builder.depends;
    }

    public List<WorkerWrapper<?, ?>> getDepends() {
        return depends;
    }

    /** Runs the worker and tells the callback; a failure goes to the callback, not to the caller. */
    public void work() {
        V result = null;
        Throwable failure = null;
        try {
            result = worker.action(param);
        } catch (RuntimeException | Error e) {
            failure = e;
        }
        if (callback != null) {
            callback.result(failure == null, param, result, failure);
        }
    }

    public static class Builder<T, V> {

        private Worker<T, V> worker;
        private Callback<T, V> callback;
        private T param;
        private final List<WorkerWrapper<?, ?>> depends = new ArrayList<>();

        public Builder<T, V> worker(Worker<T, V> worker) {
            this.worker = worker;
            return this;
        }

        public Builder<T, V> callback(Callback<T, V> callback) {
            this.callback = callback;
            return this;
        }

        public Builder<T, V> param(T param) {
            this.param = param;
            return this;
        }

        public Builder<T, V> depend(WorkerWrapper<?, ?>... wrappers) {
            depends.addAll(Arrays.asList(wrappers));
            return this;
        }

        public WorkerWrapper<T, V> build() {
            return new WorkerWrapper<>(this);
        }
    }
}
