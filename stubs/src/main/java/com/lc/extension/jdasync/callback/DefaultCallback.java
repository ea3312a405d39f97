// Stand-in for an async task library that no registry serves: written from the project's callers.
package com.lc.extension.jdasync.callback;

import java.util.function.Function;

import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.extension.jdasync.entity.CallbackEntity;
import com.lc.extension.jdasync.entity.DefaultEntity;

/** Hands how a task ended to its function, if there is one. */
public class DefaultCallback<P, R> implements WorkerWrapper.Callback<DefaultEntity<P, R>, R> {

    private final Function<CallbackEntity<P, R>, R> function;

    public DefaultCallback(Function<CallbackEntity<P, R>, R> function) {
        this.function = function;
    }

    @Override
    public void result(boolean success, DefaultEntity<P, R> entity, R result, Throwable exception) {
        if (function != null) {
            function.apply(new CallbackEntity<>(entity, result, success, exception));
        }
    }
}
