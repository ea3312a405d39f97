/*
 * Logs a write-data result at debug level: the job's toString and the number of rows the result
 * reports as written, between START and END markers naming the result class.
 */
package org.ralvenex.extension.result;

import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.job.ComponentJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteDataAnalyzerResultExecutor {
	private static final Logger logger = LoggerFactory.getLogger(WriteDataAnalyzerResultExecutor.class);

	public static void execute(final Map.Entry<ComponentJob,AnalyzerResult> entry) {
		ComponentJob job = entry.getKey();
		AnalyzerResult result = entry.getValue();

		logger.debug("----> START:{} <----", result.getClass().getSimpleName());
		logger.debug(job.toString());

		WriteDataResult writeDataResult = (WriteDataResult) result;

		// report
		logger.debug("Inserted " + writeDataResult.getWrittenRowCount() + " records");
		
		logger.debug("<---- END:{} ---->", result.getClass().getSimpleName());
	}

}
