// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

/** A component that adds columns to each row. */
public interface Transformer {

    OutputColumns getOutputColumns();

    Object[] transform(InputRow inputRow);
}
