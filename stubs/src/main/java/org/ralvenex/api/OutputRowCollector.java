// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

/** Lets a transformer emit extra rows. */
public interface OutputRowCollector {
}
