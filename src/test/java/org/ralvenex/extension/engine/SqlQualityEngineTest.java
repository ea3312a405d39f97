/*
 * Runs SQL-rule jobs through QualityEngine against an in-memory H2 source with an Elasticsearch
 * writer. The tests check the per-rule summary details and the failing rows written to the result
 * index, and how a bad query fails its group in both sync and async runs. They also cover merging
 * more rows than the server's result window and that rebuilding an index with mock data leaves it
 * empty. The static helpers build rules bound to SOURCE and jobs whose task id equals the index
 * name, and details() turns a summary into strings that the positive tests compare against
 * EXPECTED.
 */
package org.ralvenex.extension.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.junit.jupiter.api.Test;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.TestSupport;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngineForSql;
import org.ralvenex.extension.entity.SqlJobEntity;
import org.ralvenex.extension.entity.SqlRule;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.log.DefaultLogService;

class SqlQualityEngineTest {

    /**
     * ORDERS has four rows, with a negative AMOUNT at ids 2 and 3 and a null STATUS at ids 2 and
     * 4. S2.ITEMS has three rows with QTY above 10 at ids 2 and 3, which gives the counts in
     * EXPECTED.
     */
    static final Datastore SOURCE = TestSupport.h2("sql",
            "CREATE TABLE ORDERS (ID INT PRIMARY KEY, AMOUNT INT, STATUS VARCHAR(10))",
            "INSERT INTO ORDERS VALUES (1, 10, 'NEW'), (2, -5, NULL), (3, -1, 'DONE'), (4, 7, NULL)",
            "CREATE SCHEMA S2",
            "CREATE TABLE S2.ITEMS (ID INT PRIMARY KEY, QTY INT)",
            "INSERT INTO S2.ITEMS VALUES (1, 3), (2, 30), (3, 12)");

    static SqlRule rule(String id, String db, SupportedComponents component, String checkSql, String countSql) {
        SqlRule rule = new SqlRule();
        rule.setRuleId(id);
        rule.setRuleName("rule " + id);
        rule.setDatastore(SOURCE);
        rule.setDb(db);
        rule.setCheckComponent(component);
        rule.setCheckSql(checkSql);
        rule.setCountSql(countSql);
        // Every rule names ID as its unique field, a column present in both ORDERS and ITEMS.
        rule.setUniqueField("ID");
        rule.setWeighting(1f);
        return rule;
    }

    static SqlJobEntity job(String index, SqlRule... rules) {
        SqlJobEntity job = new SqlJobEntity();
        // The task id is the index name, so later queries can pass the index in both places.
        job.setTaskId(index);
        job.setHistoryId("1");
        job.setTaskName("orders");
        job.setIndexName(index);
        job.setWriterElasticSearchDatastore(TestSupport.elasticsearch("results"));
        for (SqlRule rule : rules) {
            job.addRule(rule);
        }
        return job;
    }

    static SqlJobEntity goodJob(String index) {
        return job(index,
                rule("negative", "PUBLIC", SupportedComponents.SQL_PRECISION, "SELECT ID, AMOUNT FROM ORDERS WHERE AMOUNT < 0",
                        "SELECT COUNT(*) FROM ORDERS"),
                rule("status", "PUBLIC", SupportedComponents.SQL_INTEGRITY, "SELECT ID FROM ORDERS WHERE STATUS IS NULL",
                        "SELECT COUNT(*) FROM ORDERS"),
                rule("qty", "S2", SupportedComponents.SQL_CONSISTENCE, "SELECT ID, QTY FROM ITEMS WHERE QTY > 10",
                        "SELECT COUNT(*) FROM ITEMS"));
    }

    /**
     * A TreeMap keyed by rule id makes the comparison independent of detail order. Each value
     * reads tag, failing rows, slash, then the rows counted by the count query, for example
     * jdbc.precision 2/4.
     */
    static Map<String, String> details(SummaryEntity summary) {
        Map<String, String> details = new TreeMap<>();
        summary.getDetails().forEach(d -> details.put(d.getRuleId(),
                d.getSupportedComponent().getTag() + " " + d.getErrorCount() + "/" + d.getTotalCount()));
        return details;
    }

    static final Map<String, String> EXPECTED = Map.of("negative", "jdbc.precision 2/4", "status", "jdbc.integrity 2/4",
            "qty", "jdbc.consistence 2/3");

    @Test
    void rulesOfTwoDbsGiveOneDetailPerRuleAndTheirFailingRowsInTheIndex() {
        String index = TestSupport.uniqueName("sql");
        SummaryEntity summary = QualityEngine.execute(goodJob(index), 100, true, null, null);

        assertEquals(EXPECTED, details(summary));
        Map<String, Integer> rowsByTag = new TreeMap<>();
        for (String tag : new String[] {"jdbc.precision", "jdbc.integrity", "jdbc.consistence"}) {
            // Each component tag should find exactly its own failing rows, two per rule.
            rowsByTag.put(tag, TestSupport.queryEngine().queryForSql(index, 0, 100, index, tag).size());
        }
        assertEquals(Map.of("jdbc.precision", 2, "jdbc.integrity", 2, "jdbc.consistence", 2), rowsByTag);
    }

    @Test
    void executeAsyncGivesTheSameDetails() throws Exception {
        Map<String, SummaryEntity> summaries = new ConcurrentHashMap<>();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        // Here the callback sits in the last argument position and reads the summary through the
        // entity's input. The assertion follows shutdown() without awaiting termination, so it
        // relies on the callback having run by the time executeAsync returns.
        QualityEngine.executeAsync(goodJob(TestSupport.uniqueName("sqlasync")), 100, true, 60000, pool, null, null, null,
                callback -> {
                    summaries.put("summary", callback.getEntity().getInput().getSummaryEntity());
                    return null;
                });
        pool.shutdown();
        assertEquals(EXPECTED, details(summaries.get("summary")));
    }

    @Test
    void aRuleWithWrongSqlFailsItsGroupSyncAndAsync() throws Exception {
        // NOPE is not a column of ITEMS, so the check query itself fails rather than returning
        // rows.
        SqlRule wrong = rule("wrong", "S2", SupportedComponents.SQL_CUSTOM, "SELECT NOPE FROM ITEMS", "SELECT COUNT(*) FROM ITEMS");
        assertThrows(RuntimeException.class, () -> QualityEngine.execute(job(TestSupport.uniqueName("bad"), wrong), 100, true, null, null));

        Map<String, Boolean> outcomes = new ConcurrentHashMap<>();
        SummaryEntity logged = new SummaryEntity(null, null);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        // In this position the callback receives one outcome per rule group, named sql. plus the
        // group's db. It also gets the group's logs, which carry the database error that mentions
        // NOPE.
        QualityEngine.executeAsync(job(TestSupport.uniqueName("badasync"), wrong), 100, true, 60000, pool, null, null,
                callback -> {
                    outcomes.put(callback.getEntity().getName(), callback.isSuccess());
                    new DefaultLogService().createLogs(logged, callback.getEntity().getLogs());
                    return null;
                }, null);
        pool.shutdown();
        assertEquals(Map.of("sql.S2", false), outcomes);
        assertTrue(logged.getLogs().get("sql.S2").contains("NOPE"));
    }

    @Test
    void moreFailingRowsThanTheServersResultWindowAreAllMerged() throws Exception {
        // 10001 rows is one more than Elasticsearch's default max_result_window of 10000. Every
        // row fails the rule because the check query selects them all.
        Datastore big = TestSupport.h2("big", "CREATE TABLE BIG AS SELECT X AS ID FROM SYSTEM_RANGE(1, 10001)");
        SqlRule all = rule("all", "PUBLIC", SupportedComponents.SQL_CUSTOM, "SELECT ID FROM BIG", "SELECT COUNT(*) FROM BIG");
        all.setDatastore(big);
        String index = TestSupport.uniqueName("window");
        SummaryEntity summary = QualityEngine.execute(job(index, all), 5000, true, null, null);

        assertEquals(Map.of("all", "jdbc.custom 10001/10001"), details(summary));
        RestHighLevelClient client = TestSupport.queryEngine().getRestHighLevelClient();
        // The refresh makes the just-indexed documents visible to the count.
        client.indices().refresh(new RefreshRequest(index), RequestOptions.DEFAULT);
        assertEquals(10001L, client.count(new CountRequest(index), RequestOptions.DEFAULT).getCount());
    }

    @Test
    void rebuildSchemaWithMockDataLeavesAnExistingEmptyIndex() throws Exception {
        String index = TestSupport.uniqueName("mock");
        ElasticSearchEngineForSql engine = new ElasticSearchEngineForSql((UpdateableDatastore) TestSupport.elasticsearch(index));
        // The true flag asks for mock data, yet the index must still exist afterwards and hold no
        // documents.
        engine.rebuildSchema(index, true);

        RestHighLevelClient client = engine.getRestHighLevelClient();
        assertTrue(engine.exsits(client, index));
        client.indices().refresh(new RefreshRequest(index), RequestOptions.DEFAULT);
        assertEquals(0L, client.count(new CountRequest(index), RequestOptions.DEFAULT).getCount());
    }
}
