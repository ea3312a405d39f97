/*
 * Logs a pattern-finder result at debug level: how many values matched one fixed pattern string,
 * next to the pattern count the result reports.
 */
package org.ralvenex.extension.result;

import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.beans.stringpattern.PatternFinderResult;
import org.ralvenex.job.ComponentJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatternFinderAnalyzerResultExecutor {
	private static final Logger logger = LoggerFactory.getLogger(PatternFinderAnalyzerResultExecutor.class);

	public static void execute(final Map.Entry<ComponentJob,AnalyzerResult> entry) {
		ComponentJob job = entry.getKey();
		AnalyzerResult result = entry.getValue();

		logger.debug("----> START:{} <----", result.getClass().getSimpleName());
		logger.debug(job.toString());

		// The cast holds because the dispatcher only sends entries whose value is a
		// PatternFinderResult here; calling this from elsewhere with another result type throws
		// ClassCastException.
		PatternFinderResult patternFinderResult = (PatternFinderResult) result;
		
	    // get the match count for the standard pattern
	    int matches = patternFinderResult.getMatchCount("Aaaaa Aaaaa");
	    
	    // get the total number of patterns found
	    int total = patternFinderResult.getPatternCount();
	    
	    // report
	    logger.debug("There where " + matches + " matches out of " + total + " for our standard pattern.");
		
		logger.debug("<---- END:{} ---->", result.getClass().getSimpleName());
	}

}
