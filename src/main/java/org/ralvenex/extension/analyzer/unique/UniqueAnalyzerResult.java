/*
 * Carries the two row lists a unique analyzer produced, split by whether their values occurred
 * once, together with the columns those values came from.
 */
package org.ralvenex.extension.analyzer.unique;

import java.util.List;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;

/**
 * The rows whose values occurred once and those whose values occurred more than once.
 */
public class UniqueAnalyzerResult implements AnalyzerResult {

    private static final long serialVersionUID = 1L;

    private final transient List<InputColumn<?>> inputColumns;
    /**
     * All three lists are transient, so a Java-serialized copy holds none of them.
     */
    private final transient List<InputRow> uniqueRows;
    private final transient List<InputRow> ununiqueRows;

    public UniqueAnalyzerResult(List<InputColumn<?>> inputColumns, List<InputRow> uniqueRows,
            List<InputRow> ununiqueRows) {
        this.inputColumns = inputColumns;
        this.uniqueRows = uniqueRows;
        this.ununiqueRows = ununiqueRows;
    }

    public List<InputColumn<?>> getInputColumns() {
        return inputColumns;
    }

    public List<InputRow> getUniqueRows() {
        return uniqueRows;
    }

    public List<InputRow> getUnuniqueRows() {
        return ununiqueRows;
    }
}
