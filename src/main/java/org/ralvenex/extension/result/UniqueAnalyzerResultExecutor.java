/*
 * Logs a unique-analyzer result at debug level: its input column names on one line, then the sizes
 * of the two row collections the result returns from getUniqueRows and getUnuniqueRows, framed by
 * START and END markers.
 */
package org.ralvenex.extension.result;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputColumn;
import org.ralvenex.extension.analyzer.unique.UniqueAnalyzerResult;
import org.ralvenex.job.ComponentJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniqueAnalyzerResultExecutor {
	private static final Logger logger = LoggerFactory.getLogger(UniqueAnalyzerResultExecutor.class);

	public static void execute(final Map.Entry<ComponentJob,AnalyzerResult> entry) {
		ComponentJob job = entry.getKey();
		AnalyzerResult result = entry.getValue();

		logger.debug("----> START:{} <----", result.getClass().getSimpleName());
		logger.debug(job.toString());

		UniqueAnalyzerResult uniqueAnalyzerResult = (UniqueAnalyzerResult) result;
		
		List<InputColumn<?>> cols = uniqueAnalyzerResult.getInputColumns();
		StringBuilder sb = new StringBuilder();
		// Joins names with ", " only between entries, so columns id and name give "id, name", one
		// column gives just its name and an empty list gives an empty string.
		for (Iterator<InputColumn<?>> iterator = cols.iterator(); iterator.hasNext();) {
			InputColumn<?> col = iterator.next();
			sb.append(col.getName());
			if (iterator.hasNext()) {
				sb.append(", ");
			}
		}

		
		
		logger.debug("column names: {}", sb.toString());
		
		// Only the sizes of the two collections are logged, never the rows themselves.
		logger.debug("unique size is {}", uniqueAnalyzerResult.getUniqueRows().size());
		logger.debug("ununique size is {}", uniqueAnalyzerResult.getUnuniqueRows().size());
		
		logger.debug("<---- END:{} ---->", result.getClass().getSimpleName());
	}

}
