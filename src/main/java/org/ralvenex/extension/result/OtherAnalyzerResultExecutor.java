/*
 * Fallback for results with no dedicated executor: between START and END markers naming the
 * result's class, it writes the job's and the result's toString at debug level.
 */
package org.ralvenex.extension.result;

import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.job.ComponentJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherAnalyzerResultExecutor {
	private static final Logger logger = LoggerFactory.getLogger(OtherAnalyzerResultExecutor.class);

	public static void execute(final Map.Entry<ComponentJob,AnalyzerResult> entry) {
		ComponentJob job = entry.getKey();
		AnalyzerResult result = entry.getValue();

		logger.debug("----> START:{} <----", result.getClass().getSimpleName());
		logger.debug(job.toString());

		logger.debug(result.toString());
		
		logger.debug("<---- END:{} ---->", result.getClass().getSimpleName());
	}

}
