// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.metamodel.util.Action;

/** Collects rows and hands them to the flush action when full and on {@link #flushBuffer()}. */
public class WriteBuffer {

    private final int bufferSize;
    private final Action<Iterable<Object[]>> flushAction;
    private List<Object[]> buffer = new ArrayList<>();

    public WriteBuffer(int bufferSize, Action<Iterable<Object[]>> flushAction) {
        this.bufferSize = bufferSize;
        this.flushAction = flushAction;
    }

    public synchronized void addToBuffer(Object[] row) {
        buffer.add(row);
        if (buffer.size() >= bufferSize) {
            flushBuffer();
        }
    }

    public synchronized void flushBuffer() {
        if (buffer.isEmpty()) {
            return;
        }
        List<Object[]> rows = buffer;
        buffer = new ArrayList<>();
        try {
            flushAction.run(rows);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
