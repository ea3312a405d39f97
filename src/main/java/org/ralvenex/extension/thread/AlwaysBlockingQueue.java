/*
 * An ArrayBlockingQueue whose offer waits for free space instead of returning false when the queue
 * is full.
 */
package org.ralvenex.extension.thread;

import java.util.concurrent.ArrayBlockingQueue;

public class AlwaysBlockingQueue<T> extends ArrayBlockingQueue<T> {

    private static final long serialVersionUID = 1L;

    public AlwaysBlockingQueue(int size) {
        super(size);
    }

    @Override
    public boolean offer(T task) {
        try {
            // put blocks until capacity frees. offer cannot declare InterruptedException, so an
            // interrupt is rethrown wrapped in a RuntimeException.
            this.put(task);
            return true;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
