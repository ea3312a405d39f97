// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.result;

import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.job.ComponentJob;

/** The results of a job, one per analyzer. */
public interface AnalysisResult {

    Map<ComponentJob, AnalyzerResult> getResultMap();
}
