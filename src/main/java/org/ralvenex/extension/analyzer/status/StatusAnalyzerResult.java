/*
 * Holds the counts a status analyzer produced, together with the columns they were taken from.
 */
package org.ralvenex.extension.analyzer.status;

import java.util.List;

import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputColumn;

/**
 * The number of rows a status analyzer received and how many null values they held.
 */
public class StatusAnalyzerResult implements AnalyzerResult {

    private static final long serialVersionUID = 1L;

    /**
     * Because the field is transient, a Java-serialized copy keeps both counts but loses the
     * column list, which becomes null.
     */
    private final transient List<InputColumn<?>> inputColumns;
    private final int rowCount;
    /**
     * Null values are counted per column, so with several columns this can exceed rowCount.
     */
    private final int nullCount;

    public StatusAnalyzerResult(List<InputColumn<?>> inputColumns, int rowCount, int nullCount) {
        this.inputColumns = inputColumns;
        this.rowCount = rowCount;
        this.nullCount = nullCount;
    }

    public List<InputColumn<?>> getInputColumns() {
        return inputColumns;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getNullCount() {
        return nullCount;
    }

    @Override
    public String toString() {
        return "StatusAnalyzerResult[rowCount=" + rowCount + ", nullCount=" + nullCount + "]";
    }
}
