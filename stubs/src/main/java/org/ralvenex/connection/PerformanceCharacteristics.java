// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

/** How a datastore prefers to be queried. */
public interface PerformanceCharacteristics {
}
