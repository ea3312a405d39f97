// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job.runner;

import org.ralvenex.job.AnalysisJob;

public interface AnalysisRunner {

    AnalysisResultFuture run(AnalysisJob job);
}
