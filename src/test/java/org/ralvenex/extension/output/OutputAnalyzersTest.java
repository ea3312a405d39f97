/*
 * Runs one job over a three-row H2 table with three writers. A CSV file writer and a console
 * writer take all rows, while an Excel writer sits behind the VALID outcome of a regex filter on
 * NAME. The test compares each writer's written-row count and reads both files back through
 * MetaModel.
 */
package org.ralvenex.extension.output;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.metamodel.DataContext;
import org.apache.metamodel.csv.CsvDataContext;
import org.apache.metamodel.data.Row;
import org.apache.metamodel.excel.ExcelDataContext;
import org.apache.metamodel.schema.Table;
import org.junit.jupiter.api.Test;
import org.ralvenex.api.InputColumn;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.extension.TestSupport;
import org.ralvenex.extension.job.AnalysisJobHelper;
import org.ralvenex.extension.result.AnalysisResultExecutor;
import org.ralvenex.extension.writer.ConsoleWriter;

class OutputAnalyzersTest {

    @Test
    void csvExcelAndConsoleWritersWriteTheRowsTheyGet() throws Exception {
        // A fresh temp directory means the writers never find an old file.
        File dir = Files.createTempDirectory("output").toFile();
        File csv = new File(dir, "rows.csv");
        File excel = new File(dir, "rows.xlsx");
        AnalysisJobHelper helper = AnalysisJobHelper.build()
                .withDatastore(TestSupport.h2("out", "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(10))",
                        "INSERT INTO T VALUES (1, 'a1'), (2, 'bb'), (3, NULL)"))
                .withSourceColumns("PUBLIC", "T", new String[] {"ID", "NAME"})
                .withRegexFilter("digits", "T", "NAME", ".*\\d");
        // One column array, ID then NAME, is shared by all three writers.
        InputColumn<?>[] columns = helper.arrayInputColumns("T");
        helper.getAnalysisJobBuilder().addAnalyzer(CreateCsvFileAnalyzer.class).setConfiguredProperty("Columns", columns)
                .setConfiguredProperty("File", csv).setName("csv");
        helper.getAnalysisJobBuilder().addAnalyzer(CreateExcelSpreadsheetAnalyzer.class)
                .setConfiguredProperty("Columns", columns).setConfiguredProperty("File", excel)
                .setConfiguredProperty("Sheet name", "people").setComponentRequirement(new org.ralvenex.job.CompoundComponentRequirement(
                        helper.getFilterMap().get("digits").getFilterOutcome(ValidationCategory.VALID)));
        helper.getAnalysisJobBuilder().addAnalyzer(ConsoleWriter.class).setConfiguredProperty("Columns", columns).setName("console");
        helper.run();

        // The expected list 3, 2, 3 assumes the result map yields results in the order the writers
        // were added: CSV, Excel, console.
        List<Integer> written = helper.getAnalysisResultFuture().getResultMap().values().stream()
                .map(result -> ((WriteDataResult) result).getWrittenRowCount()).collect(Collectors.toList());
        assertEquals(List.of(3, 2, 3), written);
        // The CSV file holds the NULL name as empty text, read back as "[3, ]", while the
        // spreadsheet keeps it null.
        assertEquals(List.of("[1, a1]", "[2, bb]", "[3, ]"), rows(new CsvDataContext(csv), "rows.csv"));
        assertEquals(List.of("[2, bb]", "[3, null]"), rows(new ExcelDataContext(excel), "people"));
        // Executing the result future after a successful run must not throw.
        AnalysisResultExecutor.execute(helper.getAnalysisResultFuture());
    }

    /**
     * Reads every column of one table; a CSV context names its table after the file, and an Excel
     * context after the sheet.
     */
    static List<String> rows(DataContext dataContext, String tableName) {
        Table table = dataContext.getDefaultSchema().getTableByName(tableName);
        List<String> rows = new ArrayList<>();
        for (Row row : dataContext.query().from(table).select(table.getColumns()).execute().toRows()) {
            rows.add(Arrays.asList(row.getValues()).toString());
        }
        return rows;
    }
}
