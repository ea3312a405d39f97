// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.data;

import org.ralvenex.api.InputColumn;

/** A column that a transformer creates, known by its id. */
public interface MutableInputColumn<E> extends InputColumn<E> {

    String getId();
}
