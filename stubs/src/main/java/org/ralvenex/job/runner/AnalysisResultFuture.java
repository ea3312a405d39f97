// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job.runner;

import java.util.List;

import org.ralvenex.result.AnalysisResult;

/** The outcome of a run; a failed run throws from {@link #getResultMap()}. */
public interface AnalysisResultFuture extends AnalysisResult {

    boolean isSuccessful();

    List<Throwable> getErrors();
}
