// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.storage;

/** Makes the annotations that analyzers put on rows. */
public interface RowAnnotationFactory {
}
