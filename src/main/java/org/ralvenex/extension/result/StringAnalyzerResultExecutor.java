/*
 * Dumps every per-column metric of a string-analyzer result at debug level. For each column the
 * result reports, it logs the column's name, physical column and data type, then asks the result
 * for each statistic by passing that column, writing one log line per metric. The output is
 * grouped by column, and each group opens with the "-->" header line.
 */
package org.ralvenex.extension.result;

import java.util.Map;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputColumn;
import org.ralvenex.beans.StringAnalyzerResult;
import org.ralvenex.job.ComponentJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringAnalyzerResultExecutor {
	private static final Logger logger = LoggerFactory.getLogger(StringAnalyzerResultExecutor.class);

	public static void execute(final Map.Entry<ComponentJob,AnalyzerResult> entry) {
		ComponentJob job = entry.getKey();
		AnalyzerResult result = entry.getValue();

		logger.debug("----> START:{} <----", result.getClass().getSimpleName());
		logger.debug(job.toString());

		// The cast relies on the dispatcher, which sends only StringAnalyzerResult values to this
		// method.
		StringAnalyzerResult stringAnalyzerResult = (StringAnalyzerResult) result;
		
		InputColumn<String>[] cols = stringAnalyzerResult.getColumns();
		// Every metric getter takes the column as its key, and each is asked with the same column
		// object that getColumns returned, so all lines in a group describe that one column.
		for (InputColumn<String> col : cols) {
			logger.debug("--> Name[{}] PhysicalColumn[{}] DataType[{}]", col.getName(), col.getPhysicalColumn(), col.getDataType());

			// Each value goes through a {} placeholder, so message formatting happens only when
			// debug is enabled; the getters themselves are still called on every pass of the loop,
			// whatever the log level.
			logger.debug("RowCount is: {}",stringAnalyzerResult.getRowCount(col));
			logger.debug("AvgChars is: {}",stringAnalyzerResult.getAvgChars(col));
			logger.debug("AvgWhitespaces is: {}",stringAnalyzerResult.getAvgWhitespaces(col));
			logger.debug("BlankCount is: {}",stringAnalyzerResult.getBlankCount(col));
			logger.debug("DiacritiChars is: {}",stringAnalyzerResult.getDiacritiChars(col));
			logger.debug("DigitChars is: {}",stringAnalyzerResult.getDigitChars(col));
			logger.debug("EntirelyLowerCaseCount is: {}",stringAnalyzerResult.getEntirelyLowerCaseCount(col));
			logger.debug("EntirelyUpperCaseCount is: {}",stringAnalyzerResult.getEntirelyUpperCaseCount(col));
			logger.debug("LowerCaseChars is: {}",stringAnalyzerResult.getLowerCaseChars(col));
			logger.debug("MaxChars is: {}",stringAnalyzerResult.getMaxChars(col));
			logger.debug("MaxWhitespaces is: {}",stringAnalyzerResult.getMaxWhitespaces(col));
			logger.debug("MaxWords is: {}",stringAnalyzerResult.getMaxWords(col));
			logger.debug("MinChars is: {}",stringAnalyzerResult.getMinChars(col));
			logger.debug("MinWhitespaces is: {}",stringAnalyzerResult.getMinWhitespaces(col));
			logger.debug("MinWords is: {}",stringAnalyzerResult.getMinWords(col));
			logger.debug("NonLetterChars is: {}",stringAnalyzerResult.getNonLetterChars(col));
			logger.debug("NullCount is: {}",stringAnalyzerResult.getNullCount(col));
			logger.debug("TotalCharCount is: {}",stringAnalyzerResult.getTotalCharCount(col));
			logger.debug("UpperCaseChars is: {}",stringAnalyzerResult.getUpperCaseChars(col));
			logger.debug("UpperCaseCharsExcludingFirstLetters is: {}",stringAnalyzerResult.getUpperCaseCharsExcludingFirstLetters(col));
			logger.debug("WordCount is: {}",stringAnalyzerResult.getWordCount(col));
			
		}
		
		logger.debug("<---- END:{} ---->", result.getClass().getSimpleName());
	}

}
