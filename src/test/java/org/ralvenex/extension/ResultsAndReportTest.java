/*
 * Runs a table job with two rules and an SQL job with one rule against the same small H2 table,
 * once for all tests. The tests then check the failing rows read back from Elasticsearch, the
 * weighted report scores, and the pass or fail status rolled up from status maps. All tests share
 * the two summaries, and each test sets the status it needs with DefaultStatusService before
 * reading them.
 */
package org.ralvenex.extension;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import org.apache.commons.lang3.tuple.Pair;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.elasticsearch.ElasticSearchQueryEngine;
import org.ralvenex.extension.engine.QualityEngine;
import org.ralvenex.extension.entity.ResultEntity;
import org.ralvenex.extension.entity.SqlJobEntity;
import org.ralvenex.extension.entity.SqlRule;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.entity.TableJobEntity;
import org.ralvenex.extension.entity.TableModel;
import org.ralvenex.extension.entity.report.ReportEntity;
import org.ralvenex.extension.entity.report.TableScoreEntity;
import org.ralvenex.extension.entity.table.NullCheckRule;
import org.ralvenex.extension.entity.table.NumberRangeRule;
import org.ralvenex.extension.helper.FormulaHelper;
import org.ralvenex.extension.status.DefaultStatusService;

/** Reads back, scores and rolls up what a real table check and a real SQL check produced. */
class ResultsAndReportTest {

    /**
     * Row 2 has a null name and an age of 150, and row 3 has a null name. Rows 2, 4 and 5 are over
     * 35.
     */
    static final Datastore SOURCE = TestSupport.h2("report",
            "CREATE TABLE P (ID INT PRIMARY KEY, NAME VARCHAR(10), AGE INT)",
            "INSERT INTO P VALUES (1, 'a', 20), (2, NULL, 150), (3, NULL, 30), (4, 'd', 40), (5, 'e', 50)");

    static String tableIndex;
    static SummaryEntity table;
    static String sqlIndex;
    static SummaryEntity sql;

    @BeforeAll
    static void check() throws Exception {
        // A random suffix keeps each run's index apart from earlier ones on the embedded node.
        tableIndex = TestSupport.uniqueName("report");
        TableJobEntity job = new TableJobEntity();
        job.setTaskId("report-task");
        job.setHistoryId("1");
        job.setTaskName("report");
        job.setIndexName(tableIndex);
        job.setWriterElasticSearchDatastore(TestSupport.elasticsearch("results"));
        job.setSourceDatastore(SOURCE);
        job.setDb("PUBLIC");
        TableModel model = new TableModel();
        model.setTableName("P");
        model.setColumns(List.of("ID", "NAME", "AGE"));
        model.setPkColumn("ID");
        // Empty strings are not counted as null here, so only rows 2 and 3 fail this rule.
        NullCheckRule nullCheck = new NullCheckRule();
        nullCheck.setCheckComponent(SupportedComponents.NULL_CHECK);
        nullCheck.setRuleId("names");
        nullCheck.setWeighting(1f);
        nullCheck.setInputColumn("NAME");
        nullCheck.setConsiderEmptyStringAsNull(false);
        model.addRule(nullCheck);
        // With bounds 0 and 120, only the age of 150 in row 2 falls outside.
        NumberRangeRule range = new NumberRangeRule();
        range.setCheckComponent(SupportedComponents.NUMBER_RANGE);
        range.setRuleId("ages");
        range.setWeighting(3f);
        range.setInputColumn("AGE");
        range.setLowestValue(0d);
        range.setHighestValue(120d);
        model.addRule(range);
        job.addTalbe(model);
        table = QualityEngine.execute(job, 100, true, null, null);

        sqlIndex = TestSupport.uniqueName("reportsql");
        SqlJobEntity sqlJob = new SqlJobEntity();
        sqlJob.setTaskId("report-sql");
        sqlJob.setHistoryId("1");
        sqlJob.setTaskName("report sql");
        sqlJob.setIndexName(sqlIndex);
        sqlJob.setWriterElasticSearchDatastore(TestSupport.elasticsearch("results"));
        // The count SQL gives a total of 5, and the check SQL returns rows 2, 4 and 5, each a
        // failing row.
        SqlRule rule = new SqlRule();
        rule.setRuleId("old");
        rule.setRuleName("old people");
        rule.setDatastore(SOURCE);
        rule.setDb("PUBLIC");
        rule.setCheckComponent(SupportedComponents.SQL_CUSTOM);
        rule.setCheckSql("SELECT ID FROM P WHERE AGE > 35");
        rule.setCountSql("SELECT COUNT(*) FROM P");
        rule.setUniqueField("ID");
        rule.setWeighting(1f);
        sqlJob.addRule(rule);
        sql = QualityEngine.execute(sqlJob, 100, true, null, null);
    }

    /**
     * Sorting makes the comparison independent of the order in which Elasticsearch returns hits.
     */
    static List<String> ids(List<ResultEntity> rows) {
        return rows.stream().map(ResultEntity::getDataId).sorted().collect(Collectors.toList());
    }

    @Test
    void theQueriesReturnTheFailingRows() {
        ElasticSearchQueryEngine engine = TestSupport.queryEngine();
        RestHighLevelClient client = engine.getRestHighLevelClient();
        assertEquals(List.of("2", "3"), ids(engine.queryByTagsForTable(tableIndex, 0, 10, "report-task", "P", "null_check")));
        assertEquals(List.of("2"), ids(engine.queryByTagRulesForTable(client, tableIndex, 0, 10, "report-task", "P",
                Pair.of("number_range", "ages"))));
        // The rule id names belongs to the null check, so pairing it with the number_range tag
        // matches nothing.
        assertEquals(List.of(), ids(engine.queryByTagRulesForTable(tableIndex, 0, 10, "report-task", "P",
                Pair.of("number_range", "names"))));
        assertEquals(List.of("2", "4", "5"), ids(engine.queryForSql(client, sqlIndex, 0, 10, "report-sql", "jdbc.custom")));
        // Pages of size 1 at offsets 0 and 1 together give both failing rows; row 2 appears once
        // even though it fails both rules.
        List<ResultEntity> pages = engine.queryByTagsForTable(tableIndex, 0, 1, "report-task", "P");
        pages.addAll(engine.queryByTagsForTable(client, tableIndex, 1, 1, "report-task", "P"));
        assertEquals(List.of("2", "3"), ids(pages));
        // Only row 3 holds an age of 30 in its stored JSON.
        assertEquals(List.of("3"), ids(engine.query(tableIndex,
                new SearchSourceBuilder().query(QueryBuilders.termQuery("dataJson", "30")))));
    }

    @Test
    void theReportScoresAreWeightedMeansOfTheRuleScores() {
        Multimap<String, Boolean> status = ArrayListMultimap.create();
        status.put("P", true);
        new DefaultStatusService().proccess(table, status);
        // The weighted mean is (60 × 1 + 80 × 3) / (1 + 3) = 300 / 4 = 75.
        ReportEntity report = FormulaHelper.report(TestSupport.queryEngine().getRestHighLevelClient(), table);

        // names: 2 of 5 rows fail, score 60, weight 1; ages: 1 of 5, score 80, weight 3.
        assertEquals(75f, report.getTaskScore(), 0.001f);
        // The level expected for a task score of 75.
        assertEquals("合格", report.getLevel());
        // The null check is scored under integrity and the range check under precision.
        assertEquals(Map.of("integrity", 60f, "precision", 80f), report.getRuleTypeScoreMap());
        TableScoreEntity tableScore = report.getTableScores().get(0);
        // Errors add up per rule, 2 + 1 = 3, while error data counts distinct rows, which are rows
        // 2 and 3.
        assertEquals(List.of(75f, 5L, 3L, 2L), List.of(tableScore.getScore(), tableScore.getTotalCount(),
                tableScore.getError(), tableScore.getErrorData()));
        assertEquals(List.of(5L, 3L), List.of(report.getTaskTotal(), report.getTaskError()));
    }

    @Test
    void statusRollsUpPerTableAndPerSqlRuleIdInBrackets() {
        Multimap<String, Boolean> tableStatus = ArrayListMultimap.create();
        // Status false and then true for P leaves both rule details and the table marked as
        // succeeded.
        tableStatus.putAll("P", List.of(false, true));
        new DefaultStatusService().proccess(table, tableStatus);
        assertEquals(List.of(true, true), table.getDetails().stream().map(SummaryDetailEntity::getSucceed).collect(Collectors.toList()));
        assertEquals(true, table.getSucceed());

        Multimap<String, Boolean> sqlStatus = ArrayListMultimap.create();
        // With no entry for the rule, its detail is not marked as succeeded.
        new DefaultStatusService().proccess(sql, sqlStatus);
        assertEquals(false, sql.getDetails().get(0).getSucceed());
        // Status keys for SQL rules are the rule name followed by the rule id in brackets.
        sqlStatus.put("old people(old)", false);
        new DefaultStatusService().proccess(sql, sqlStatus);
        assertEquals(false, sql.getDetails().get(0).getSucceed());
        assertEquals(false, sql.getSucceed());

        Multimap<String, Boolean> succeeded = ArrayListMultimap.create();
        succeeded.put("old people(old)", true);
        new DefaultStatusService().proccess(sql, succeeded);
        // The SQL job's table score has a null table name, which String.valueOf turns into the key
        // null, with its 3 failing rows as error data.
        ReportEntity report = FormulaHelper.report(null, sql);
        Map<String, Long> errorData = new TreeMap<>();
        report.getTableScores().forEach(t -> errorData.put(String.valueOf(t.getTableName()), t.getErrorData()));
        assertEquals(Map.of("null", 3L), errorData);
        // 3 of 5 rows fail, so the score is (5 − 3) / 5 × 100 = 40.
        assertEquals(40f, report.getTaskScore(), 0.001f);
    }
}
