/*
 * Builds analysis jobs over a four-row H2 table through the fluent AnalysisJobHelper, routes
 * filter categories to analyzers, and checks what each analyzer received. helper() registers the
 * datastore and the columns of T, which must come before any filter or analyzer that names that
 * table. The first test shows an analyzer linked to an outcome sees only that category's rows,
 * while an unlinked one sees every row. The second shows a misconfigured filter failing the run
 * inside the result future rather than at run().
 */
package org.ralvenex.extension.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;
import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputRow;
import org.ralvenex.beans.filter.NullCheckFilter;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.TestSupport;
import org.ralvenex.extension.analyzer.status.StatusAnalyzerResult;
import org.ralvenex.extension.analyzer.unique.UniqueAnalyzerResult;
import org.ralvenex.extension.result.AnalysisResultExecutor;
import org.ralvenex.job.runner.AnalysisResultFuture;

class AnalysisJobHelperTest {

    /**
     * Names are NULL in rows 2 and 3, and the email x@ repeats in rows 1 and 3; the expected
     * results below follow from these four rows.
     */
    static final Datastore SOURCE = TestSupport.h2("jobs",
            "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(10), EMAIL VARCHAR(10))",
            "INSERT INTO T VALUES (1, 'a', 'x@'), (2, NULL, 'y@'), (3, NULL, 'x@'), (4, 'b', 'z@')");

    static AnalysisJobHelper helper() throws Exception {
        // The column order ID, NAME, EMAIL is the order in which values() prints each row.
        return AnalysisJobHelper.build().withDatastore(SOURCE).withSourceColumns("PUBLIC", "T", new String[] {"ID", "NAME", "EMAIL"});
    }

    /**
     * "unique" has no outcome and gets all four rows; "status" gets only rows with a NULL name,
     * and "notNullIds" only NOT_NULL rows.
     */
    @Test
    void analyzersGetExactlyTheRowsOfTheLinkedCategory() throws Exception {
        AnalysisJobHelper helper = helper()
                .withNullCheckFilter("nulls", "T", "NAME", false)
                .withStatusAnalyzer("status", "T", "NAME")
                .withUniqueAnalyzer("unique", "T", "EMAIL")
                .withUniqueAnalyzer("notNullIds", "T", "ID")
                .withOutcome("nulls", NullCheckFilter.NullCheckCategory.NULL, "status")
                .withOutcomes("notNullIds", new OutcomeEntity("nulls", NullCheckFilter.NullCheckCategory.NOT_NULL))
                .run();
        // The result map is keyed by component; re-keying it by name lets the checks look results
        // up by the names given above.
        Map<String, AnalyzerResult> results = helper.getAnalysisResultFuture().getResultMap().entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().getName(), Map.Entry::getValue));

        StatusAnalyzerResult status = (StatusAnalyzerResult) results.get("status");
        // status received rows 2 and 3 only, so it counts two rows, both with a null NAME.
        assertEquals(List.of(2, 2), List.of(status.getRowCount(), status.getNullCount()));
        UniqueAnalyzerResult unique = (UniqueAnalyzerResult) results.get("unique");
        // Over all rows, y@ and z@ occur once and x@ twice, so rows 2 and 4 are unique and rows 1
        // and 3 are not.
        assertEquals(List.of("[2, null, y@]", "[4, b, z@]"), values(helper, unique.getUniqueRows()));
        assertEquals(List.of("[1, a, x@]", "[3, null, x@]"), values(helper, unique.getUnuniqueRows()));
        // notNullIds saw rows 1 and 4, whose IDs differ, so both are unique.
        assertEquals(List.of("[1, a, x@]", "[4, b, z@]"), values(helper, ((UniqueAnalyzerResult) results.get("notNullIds")).getUniqueRows()));
        AnalysisResultExecutor.execute(helper.getAnalysisResultFuture());
    }

    /**
     * Renders each row as its values in the column order of T, for example [2, null, y@].
     */
    static List<String> values(AnalysisJobHelper helper, List<InputRow> rows) {
        return rows.stream().map(row -> row.getValues(helper.listInputColumns("T")).toString()).collect(Collectors.toList());
    }

    @Test
    void aFilterThatFailsValidationMakesTheRunUnsuccessful() throws Exception {
        // With all three bounds null, the filter's configuration check fails, as the error message
        // below states.
        AnalysisJobHelper helper = helper()
                .withNumbericFilter("numbers", "T", "NAME", null, null, null)
                .withStatusAnalyzer("status", "T", "NAME")
                .withOutcome("numbers", ValidationCategory.INVALID, "status")
                .run();
        AnalysisResultFuture future = helper.getAnalysisResultFuture();
        // run() itself does not throw; the failure is recorded in the future as an error.
        assertFalse(future.isSuccessful());
        assertEquals("At least one of minLength, maxLength must be set.", future.getErrors().get(0).getMessage());
        // Executing an unsuccessful future is refused with IllegalStateException, unlike the
        // successful run in the first test.
        assertThrows(IllegalStateException.class, () -> AnalysisResultExecutor.execute(future));
        // An outcome with a null category is rejected by bean validation before it is linked.
        assertThrows(ConstraintViolationException.class, () -> helper.withOutcomes("status", new OutcomeEntity("numbers", null)));
    }
}
