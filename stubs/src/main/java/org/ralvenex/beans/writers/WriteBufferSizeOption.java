// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.writers;

/** How many values a writer buffers before it commits a batch. */
public enum WriteBufferSizeOption {
    SMALL(1000), MEDIUM(10000), LARGE(100000);

    private final int values;

    WriteBufferSizeOption(int values) {
        this.values = values;
    }

    /** The number of rows that hold this many values, at least one. */
    public int calculateBufferSize(int columnCount) {
        return Math.max(1, values / Math.max(1, columnCount));
    }
}
