/*
 * Logs a status-analyzer result at debug level: the names of its input columns joined into one
 * line, then the result's toString, framed by START and END markers that name the result class.
 */
package org.ralvenex.extension.result;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputColumn;
import org.ralvenex.extension.analyzer.status.StatusAnalyzerResult;
import org.ralvenex.job.ComponentJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusAnalyzerResultExecutor {
	private static final Logger logger = LoggerFactory.getLogger(StatusAnalyzerResultExecutor.class);

	public static void execute(final Map.Entry<ComponentJob,AnalyzerResult> entry) {
		ComponentJob job = entry.getKey();
		AnalyzerResult result = entry.getValue();

		logger.debug("----> START:{} <----", result.getClass().getSimpleName());
		logger.debug(job.toString());

		StatusAnalyzerResult statusAnalyzerResult = (StatusAnalyzerResult) result;
		
		List<InputColumn<?>> cols = statusAnalyzerResult.getInputColumns();
		StringBuilder sb = new StringBuilder();
		for (Iterator<InputColumn<?>> iterator = cols.iterator(); iterator.hasNext();) {
			InputColumn<?> col = iterator.next();
			sb.append(col.getName());
			// A separator is added only when another column follows, so columns a, b, c give "a,
			// b, c", one column gives just its name and an empty list logs an empty string.
			if (iterator.hasNext()) {
				sb.append(", ");
			}
		}

		
		
		logger.debug("column names: {}", sb.toString());
		

		logger.debug(result.toString());
		
		logger.debug("<---- END:{} ---->", result.getClass().getSimpleName());
	}

}
