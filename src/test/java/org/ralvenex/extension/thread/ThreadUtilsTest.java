/*
 * Covers three threading helpers. DateFormatThreadUtil hands each thread its own cached DateFormat
 * per pattern until cleanAll is called. FutureWrapper turns a future into a result, a cause or
 * null. AlwaysBlockingQueue makes a ThreadPoolExecutor hold the submitting thread when its queue
 * is full, instead of rejecting the task.
 */
package org.ralvenex.extension.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DateFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ThreadUtilsTest {

    @Test
    void eachThreadKeepsItsOwnFormatUntilCleaned() throws Exception {
        DateFormat first = DateFormatThreadUtil.get("yyyy-MM");
        // The same pattern on the same thread gives the cached instance.
        assertSame(first, DateFormatThreadUtil.get("yyyy-MM"));
        // The cached format renders 15 January 2024 as 2024-01.
        assertEquals("2024-01", first.format(new java.text.SimpleDateFormat("yyyyMMdd").parse("20240115")));
        // A common-pool thread gets its own instance for the same pattern.
        assertNotSame(first, CompletableFuture.supplyAsync(() -> DateFormatThreadUtil.get("yyyy-MM")).get());
        // After cleanAll the calling thread's cache is gone, and a new instance is built.
        DateFormatThreadUtil.cleanAll();
        assertNotSame(first, DateFormatThreadUtil.get("yyyy-MM"));
        assertNotSame(DateFormatThreadUtil.get(DateFormatThreadUtil.FORMAT_HHMMSS), DateFormatThreadUtil.get("yyyy-MM"));
    }

    @Test
    void theWrapperGivesTheResultOrTheCauseOrTheInterrupt() throws Exception {
        FutureWrapper ok = new FutureWrapper(CompletableFuture.completedFuture("done"));
        assertTrue(ok.isOk());
        assertEquals("done", ok.<String>safeGet());

        // getCause gives the IllegalStateException itself, not the ExecutionException that get
        // wraps it in.
        FutureWrapper failed = new FutureWrapper(CompletableFuture.failedFuture(new IllegalStateException("boom")));
        assertFalse(failed.isOk());
        assertInstanceOf(IllegalStateException.class, failed.getCause());

        // This task is never run, so get would block forever; the interrupt flag set beforehand
        // makes get throw InterruptedException at once.
        FutureWrapper interrupted = new FutureWrapper(new FutureTask<>(() -> "never"));
        Thread.currentThread().interrupt();
        assertNull(interrupted.safeGet());
        // safeGet leaves the flag set; Thread.interrupted both checks and clears it, so later
        // tests do not start interrupted.
        assertTrue(Thread.interrupted());
        assertInstanceOf(InterruptedException.class, interrupted.getCause());
    }

    @Test
    void aFullQueueMakesTheSubmitterWaitInsteadOfRejecting() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // One worker and a queue of one: the first task holds the worker on the latch and the
        // second fills the queue, so a third submit has nowhere to go.
        ExecutorService pool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new AlwaysBlockingQueue<>(1));
        pool.submit(() -> {
            release.await();
            return null;
        });
        pool.submit(() -> { });
        // The third submit runs on another thread so that its blocking does not hang the test.
        CompletableFuture<Void> third = CompletableFuture.runAsync(() -> pool.submit(() -> { }));
        Thread.sleep(300);
        // A rejected submit would throw and complete the future exceptionally, making it done;
        // still pending after 300 ms means the submitter is waiting.
        assertFalse(third.isDone());
        // Freeing the worker drains the queue, which lets the waiting submit go through within the
        // five-second limit.
        release.countDown();
        third.get(5, TimeUnit.SECONDS);
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }
}
