/*
 * Counts the rows it receives and the null values in its configured columns. Atomic counters let
 * run be called from several threads without locking, and getResult reads their values at that
 * moment.
 */
package org.ralvenex.extension.analyzer.status;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Named;

import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;

/**
 * @Description 状态分析
 * Counts the rows it receives and the null values among them.
 */
@Named("Status analyzer")
@Description("Status analyzer")
public class StatusAnalyzer implements Analyzer<StatusAnalyzerResult> {

    @Configured
    InputColumn<?>[] columns;

    private final AtomicInteger rowCount = new AtomicInteger();
    private final AtomicInteger nullCount = new AtomicInteger();

    @Override
    public void run(InputRow row, int distinctCount) {
        // distinctCount is the number of identical rows this call stands for. For example, a row
        // with two null columns and distinctCount 3 adds 3 to the row count and 6 to the null
        // count.
        rowCount.addAndGet(distinctCount);
        for (InputColumn<?> column : columns) {
            if (row.getValue(column) == null) {
                nullCount.addAndGet(distinctCount);
            }
        }
    }

    @Override
    public StatusAnalyzerResult getResult() {
        return new StatusAnalyzerResult(Arrays.asList(columns), rowCount.get(), nullCount.get());
    }
}
