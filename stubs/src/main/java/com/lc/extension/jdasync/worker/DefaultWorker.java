// Stand-in for an async task library that no registry serves: written from the project's callers.
package com.lc.extension.jdasync.worker;

import java.util.Date;
import java.util.function.Function;

import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.extension.jdasync.entity.DefaultEntity;
import com.lc.extension.jdasync.entity.LogEntity;

/** Applies its function to the entity; a failure is added to the entity's logs and rethrown. */
public class DefaultWorker<P, R> implements WorkerWrapper.Worker<DefaultEntity<P, R>, R> {

    private final Function<DefaultEntity<P, R>, R> function;

    public DefaultWorker(Function<DefaultEntity<P, R>, R> function) {
        this.function = function;
    }

    @Override
    public R action(DefaultEntity<P, R> entity) {
        try {
            return function.apply(entity);
        } catch (RuntimeException | Error e) {
            entity.getLogs().add(new LogEntity(entity.getName(), "Worker failed", e, new Date()));
            throw e;
        }
    }
}
