/*
 * Routes each component result of a finished analysis to a type-specific executor that logs it at
 * debug level. Each map entry goes whole to one executor's static execute method, chosen by the
 * value's runtime type, so that executor can log both the job and the result; values of no listed
 * type reach the generic executor, which logs their toString.
 */
package org.ralvenex.extension.result;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.beans.StringAnalyzerResult;
import org.ralvenex.beans.stringpattern.PatternFinderResult;
import org.ralvenex.beans.valuematch.ValueMatchAnalyzerResult;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.extension.analyzer.status.StatusAnalyzerResult;
import org.ralvenex.extension.analyzer.unique.UniqueAnalyzerResult;
import org.ralvenex.job.ComponentJob;
import org.ralvenex.result.AnalysisResult;

public class AnalysisResultExecutor {

	public static void execute(final AnalysisResult analysisResult) {
		final Map<ComponentJob, AnalyzerResult> resultMap = analysisResult.getResultMap();

		Set<Entry<ComponentJob,AnalyzerResult>> entrySet = resultMap.entrySet();

		Iterator<Entry<ComponentJob,AnalyzerResult>> iterator = entrySet.iterator();
		while(iterator.hasNext()) {
			Entry<ComponentJob,AnalyzerResult> entry = iterator.next();
			AnalyzerResult result = entry.getValue();

			// The instanceof checks run in this order and the first match wins, so a result that
			// is an instance of two listed types is handled only by the earlier branch; reordering
			// the branches changes which executor sees it.
			if (result instanceof StringAnalyzerResult) {
				StringAnalyzerResultExecutor.execute(entry);
			}
			else if (result instanceof ValueMatchAnalyzerResult) {
				ValueMatchAnalyzerResultExecutor.execute(entry);
			}
			else if (result instanceof PatternFinderResult) {
				PatternFinderAnalyzerResultExecutor.execute(entry);
			}
			else if (result instanceof WriteDataResult) {
				WriteDataAnalyzerResultExecutor.execute(entry);
			}
			else if (result instanceof UniqueAnalyzerResult) {
				UniqueAnalyzerResultExecutor.execute(entry);
			}
			else if (result instanceof StatusAnalyzerResult) {
				StatusAnalyzerResultExecutor.execute(entry);
			}
			else {
				OtherAnalyzerResultExecutor.execute(entry);
			}			
		}
	}
}
