// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.valuematch;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.result.AnnotatedRowsResult;

/** Counts of expected and unexpected values, with the rows holding the unexpected ones. */
public interface ValueMatchAnalyzerResult extends AnalyzerResult {

    int getTotalCount();

    int getNullCount();

    int getUnexpectedValueCount();

    AnnotatedRowsResult getAnnotatedRowsForUnexpectedValues();
}
