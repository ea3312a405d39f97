/*
 * Logs a value-match result at debug level: its total, null and unexpected-value counts, then a
 * sample of the rows annotated as unexpected, as a comma-separated header of column names followed
 * by one line of values per sample row. Unlike the other executors it logs the job's name and
 * descriptor display name instead of the job's toString.
 */
package org.ralvenex.extension.result;

import java.util.List;
import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.beans.valuematch.ValueMatchAnalyzerResult;
import org.ralvenex.job.ComponentJob;
import org.ralvenex.result.AnnotatedRowsResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueMatchAnalyzerResultExecutor {
	private static final Logger logger = LoggerFactory.getLogger(ValueMatchAnalyzerResultExecutor.class);

	public static void execute(final Map.Entry<ComponentJob,AnalyzerResult> entry) {
		ComponentJob job = entry.getKey();
		AnalyzerResult result = entry.getValue();

		logger.debug("----> START:{} <----", result.getClass().getSimpleName());

		logger.debug("{} -> {}", job.getName(), job.getDescriptor().getDisplayName());

		ValueMatchAnalyzerResult valueMatchAnalyzerResult = (ValueMatchAnalyzerResult) result;
		
		int total = valueMatchAnalyzerResult.getTotalCount();
		int nullCount = valueMatchAnalyzerResult.getNullCount();
		int unMatch = valueMatchAnalyzerResult.getUnexpectedValueCount();
		logger.debug("total: {}, nullCount: {}, unMatch: {}", total, nullCount, unMatch);
		
		AnnotatedRowsResult unMatchData = valueMatchAnalyzerResult.getAnnotatedRowsForUnexpectedValues();
		List<InputColumn<?>> cols = unMatchData.getInputColumns();
		List<InputRow> rows = unMatchData.getSampleRows();
		int rowCount = unMatchData.getAnnotatedRowCount();
		logger.debug("unMatchData rowCount: {}, size: {}", rowCount, rows.size());
		
		StringBuilder builder = new StringBuilder();
		for (InputColumn<?> col : cols) {
			builder.append(col.getName()).append(",");
		}
		// Drops the comma appended after the last column name, so columns id and code give
		// "id,code" rather than "id,code,".
		builder.setLength(builder.length()-1);
		logger.debug("{}", builder);
		
		for (InputRow inputRow : rows) {
			// Values are read with the same column list used for the header, so each printed line
			// follows the header's column order.
			logger.debug("{}", inputRow.getValues(cols));
		}
		
		logger.debug("<---- END:{} ---->", result.getClass().getSimpleName());
	}

}
