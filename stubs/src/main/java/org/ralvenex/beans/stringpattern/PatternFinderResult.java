// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.stringpattern;

import org.ralvenex.api.AnalyzerResult;

/** Patterns found by the pattern finder and how often each matched. */
public interface PatternFinderResult extends AnalyzerResult {

    int getMatchCount(String pattern);

    int getPatternCount();
}
