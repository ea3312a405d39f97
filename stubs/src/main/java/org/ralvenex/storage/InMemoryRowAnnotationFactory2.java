// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.storage;

/** Keeps row annotations in memory. */
public class InMemoryRowAnnotationFactory2 implements RowAnnotationFactory {
}
