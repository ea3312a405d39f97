// Stand-in for an async task library that no registry serves: written from the project's callers.
package com.lc.extension.jdasync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.jd.platform.async.wrapper.WorkerWrapper;

/** Runs a graph of wrappers on a pool. */
public class AsyncEngine {

    /**
     * Starts each wrapper on the pool once every wrapper it depends on is done, and returns when
     * all are done or the timeout has passed.
     */
    public static void execute(long timeoutMs, ThreadPoolExecutor pool, List<WorkerWrapper> wrappers)
            throws ExecutionException, InterruptedException {
        Map<WorkerWrapper<?, ?>, CompletableFuture<Void>> futures = new HashMap<>();
        for (WorkerWrapper<?, ?> wrapper : wrappers) {
            schedule(wrapper, pool, futures);
        }
        try {
            CompletableFuture.allOf(futures.values().toArray(new CompletableFuture[0])).get(timeoutMs,
                    TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // The wrappers still running go on; the caller is no longer held.
        }
    }

    private static CompletableFuture<Void> schedule(WorkerWrapper<?, ?> wrapper, ThreadPoolExecutor pool,
            Map<WorkerWrapper<?, ?>, CompletableFuture<Void>> futures) {
        CompletableFuture<Void> future = futures.get(wrapper);
        if (future == null) {
            CompletableFuture<?>[] depends = wrapper.getDepends().stream().map(d -> schedule(d, pool, futures))
                    .toArray(CompletableFuture[]::new);
            future = CompletableFuture.allOf(depends).thenRunAsync(wrapper::work, pool);
            futures.put(wrapper, future);
        }
        return future;
    }
}
