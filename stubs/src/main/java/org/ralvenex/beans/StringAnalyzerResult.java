// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputColumn;

/** Text statistics per column, as the string analyzer reports them. */
public interface StringAnalyzerResult extends AnalyzerResult {

    InputColumn<String>[] getColumns();

    Number getRowCount(InputColumn<String> column);

    Number getAvgChars(InputColumn<String> column);

    Number getAvgWhitespaces(InputColumn<String> column);

    Number getBlankCount(InputColumn<String> column);

    Number getDiacritiChars(InputColumn<String> column);

    Number getDigitChars(InputColumn<String> column);

    Number getEntirelyLowerCaseCount(InputColumn<String> column);

    Number getEntirelyUpperCaseCount(InputColumn<String> column);

    Number getLowerCaseChars(InputColumn<String> column);

    Number getMaxChars(InputColumn<String> column);

    Number getMaxWhitespaces(InputColumn<String> column);

    Number getMaxWords(InputColumn<String> column);

    Number getMinChars(InputColumn<String> column);

    Number getMinWhitespaces(InputColumn<String> column);

    Number getMinWords(InputColumn<String> column);

    Number getNonLetterChars(InputColumn<String> column);

    Number getNullCount(InputColumn<String> column);

    Number getTotalCharCount(InputColumn<String> column);

    Number getUpperCaseChars(InputColumn<String> column);

    Number getUpperCaseCharsExcludingFirstLetters(InputColumn<String> column);

    Number getWordCount(InputColumn<String> column);
}
