// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

/** Names and type of the columns a transformer adds. */
public class OutputColumns {

    private final Class<?> type;
    private final String[] names;

    public OutputColumns(Class<?> type, String... names) {
        this.type = type;
        this.names = names;
    }
}
