// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.reference;

/** An open dictionary. */
public interface DictionaryConnection extends AutoCloseable {

    boolean containsValue(String value);

    @Override
    void close();
}
