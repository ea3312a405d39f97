/*
 * Runs a list of analysis jobs one after another, passing each job's result future to
 * AnalysisResultExecutor before starting the next job; an empty list does nothing, and null is
 * always returned.
 */
package org.ralvenex.extension.jdasync.function;

import com.lc.extension.jdasync.entity.DefaultEntity;

import java.util.List;
import java.util.function.Function;

import org.ralvenex.extension.job.AnalysisJobHelper;
import org.ralvenex.extension.result.AnalysisResultExecutor;
import org.ralvenex.job.runner.AnalysisResultFuture;

public class TableWorkerFunction implements Function<DefaultEntity<List<AnalysisJobHelper>,Void>,Void> {
    @Override
    public Void apply(DefaultEntity<List<AnalysisJobHelper>,Void> entity) {
        List<AnalysisJobHelper> analysisJobs = entity.getInput();
        for (AnalysisJobHelper analysisJob : analysisJobs) {
            analysisJob.run();
            AnalysisResultFuture resultFuture = analysisJob.getAnalysisResultFuture();
            AnalysisResultExecutor.execute(resultFuture);
        }

        return null;
    }
}
