// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

/** A component that puts each row into one category of its enum. */
public interface Filter<C extends Enum<C>> {

    C categorize(InputRow inputRow);
}
