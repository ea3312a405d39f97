/*
 * Groups the incoming rows by their values in the configured columns. getResult then puts every
 * row of a group with exactly one row into the unique list and the rows of each larger group into
 * the other list. Both methods are synchronized because they share a LinkedHashMap that is not
 * thread-safe.
 */
package org.ralvenex.extension.analyzer.unique;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;

/**
 * @Description 唯一性分析
 * Sorts the rows it receives by whether their values occur once or more than once.
 */
@Named("Unique analyzer")
@Description("Unique analyzer")
public class UniqueAnalyzer implements Analyzer<UniqueAnalyzerResult> {

    @Configured
    InputColumn<?>[] columns;

    private final Map<List<Object>, List<InputRow>> rowsByValues = new LinkedHashMap<>();

    @Override
    public synchronized void run(InputRow row, int distinctCount) {
        // Lists compare element by element, so rows whose values in the configured columns are
        // equal land in one group. The LinkedHashMap keeps the groups in the order their values
        // first appeared.
        List<InputRow> rows = rowsByValues.computeIfAbsent(row.getValues(Arrays.asList(columns)),
                values -> new ArrayList<>());
        // A row standing for two identical rows is added twice, so its group counts as non-unique
        // even if no other row has its values.
        for (int i = 0; i < distinctCount; i++) {
            rows.add(row);
        }
    }

    @Override
    public synchronized UniqueAnalyzerResult getResult() {
        List<InputRow> uniqueRows = new ArrayList<>();
        List<InputRow> ununiqueRows = new ArrayList<>();
        // For example, with values A, B, A, the A group has 2 rows and goes to ununiqueRows, while
        // B alone goes to uniqueRows.
        for (List<InputRow> rows : rowsByValues.values()) {
            (rows.size() == 1 ? uniqueRows : ununiqueRows).addAll(rows);
        }
        return new UniqueAnalyzerResult(Arrays.asList(columns), uniqueRows, ununiqueRows);
    }
}
