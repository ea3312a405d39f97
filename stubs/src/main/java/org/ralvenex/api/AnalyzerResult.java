// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

import java.io.Serializable;

/** Marker for what an analyzer hands back. */
public interface AnalyzerResult extends Serializable {
}
