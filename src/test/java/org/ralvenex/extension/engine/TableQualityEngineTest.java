/*
 * Exercises the table-rule side of QualityEngine on an H2 PERSON table, with one rule per
 * supported component. Each rule's error count and the tags written to Elasticsearch for each
 * failing row are compared with hand-derived expectations. Other tests cover a buffer of one with
 * the indexes kept, validation refusing incomplete entities before any datastore is opened, and
 * the async path where one table's script throws. job(), table() and rule() assemble the entity
 * tree. everyKindOfRule() pairs each rule with the ids it should fail and is the single source for
 * both the expected counts and the expected tag sets.
 */
package org.ralvenex.extension.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.tuple.Pair;
import org.elasticsearch.client.RestHighLevelClient;
import org.junit.jupiter.api.Test;
import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.TestSupport;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.datastore.NormalDictionary;
import org.ralvenex.extension.elasticsearch.ElasticSearchQueryEngine;
import org.ralvenex.extension.entity.ResultEntity;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.entity.TableJobEntity;
import org.ralvenex.extension.entity.TableModel;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.extension.entity.table.CharacterRule;
import org.ralvenex.extension.entity.table.DateRangeRule;
import org.ralvenex.extension.entity.table.DateRule;
import org.ralvenex.extension.entity.table.DateTimeRule;
import org.ralvenex.extension.entity.table.DictionaryRule;
import org.ralvenex.extension.entity.table.GroovyRule;
import org.ralvenex.extension.entity.table.JavaScriptRule;
import org.ralvenex.extension.entity.table.NormativeRule;
import org.ralvenex.extension.entity.table.NullCheckRule;
import org.ralvenex.extension.entity.table.NumberRangeRule;
import org.ralvenex.extension.entity.table.NumbericRule;
import org.ralvenex.extension.entity.table.RecordMissingRule;
import org.ralvenex.extension.entity.table.ReferentialIntegrityRule;
import org.ralvenex.extension.entity.table.SpeciaCharacterRule;
import org.ralvenex.extension.entity.table.StringLengthRangeRule;
import org.ralvenex.extension.entity.table.TimeRule;
import org.ralvenex.extension.entity.table.UniquenessCheckRule;
import org.ralvenex.extension.helper.DatastoreHelper;
import org.ralvenex.extension.helper.DictionaryValueHelper;
import org.ralvenex.extension.log.DefaultLogService;

class TableQualityEngineTest {

    /**
     * All twelve PERSON columns in table order; table() stores them as the columns the job reads.
     */
    static final String[] COLUMNS = {"ID", "NAME", "AGE", "EMAIL", "CODE", "BIRTH", "TS", "DT", "TM", "DTM", "AMOUNT", "DEPT_ID"};

    static Datastore source() {
        // Five rows, each built to break particular rules. Row 2 holds most of the out-of-range
        // and malformed values; row 4 has a full-width first letter, a negative age and a null
        // DEPT_ID; rows 1 and 3 share an email.
        return TestSupport.h2("src",
                "CREATE TABLE PERSON (ID INT PRIMARY KEY, NAME VARCHAR(20), AGE INT, EMAIL VARCHAR(40), CODE VARCHAR(10),"
                        + " BIRTH DATE, TS TIMESTAMP, DT VARCHAR(20), TM VARCHAR(10), DTM VARCHAR(20), AMOUNT VARCHAR(20), DEPT_ID INT)",
                "INSERT INTO PERSON VALUES"
                        + " (1, 'Ann', 30, 'a@x', 'A', '1990-05-01', '2020-01-01 00:00:00', '20240115', '120000', '20240115 120000', '12.5', 1),"
                        + " (2, NULL, 150, 'b@x', 'Z', '1850-01-01', '2030-01-01 00:00:00', 'abc', '12000', '2024', 'x1', 9),"
                        + " (3, '', 40, 'a@x', 'B', '2000-01-01', '2021-01-01 00:00:00', '20240101', '235959', '20240101 000000', '123456', 1),"
                        + " (4, '\uff22ob', -1, 'c@x', 'A', '1995-01-01', '2019-06-01 00:00:00', '2024', '1', 'abcdefgh 000000', '-7', NULL),"
                        + " (5, 'Carolina', 50, 'd@x', 'C', '2010-01-01', '2020-06-01 00:00:00', '20230101', '010101', '20230101 010101', '99', 2)",
                "CREATE TABLE DEPT (ID INT PRIMARY KEY, NAME VARCHAR(20))",
                "INSERT INTO DEPT VALUES (1, 'Sales'), (2, 'HR')",
                "CREATE TABLE CODES (CODE VARCHAR(10))",
                "INSERT INTO CODES VALUES ('A'), ('B')");
    }

    static TableJobEntity job(Datastore source, String index, TableModel... tables) {
        TableJobEntity job = new TableJobEntity();
        // The task id is task- plus the index, the key that queryByTagsForTable later uses to find
        // this job's rows.
        job.setTaskId("task-" + index);
        job.setHistoryId("1");
        job.setTaskName("people");
        job.setIndexName(index);
        job.setWriterElasticSearchDatastore(TestSupport.elasticsearch("results"));
        job.setSourceDatastore(source);
        job.setDb("PUBLIC");
        for (TableModel table : tables) {
            job.addTalbe(table);
        }
        return job;
    }

    static TableModel table(String name, String[] columns, TableRule... rules) {
        TableModel table = new TableModel();
        table.setTableName(name);
        table.setColumns(List.of(columns));
        // ID is the key column, and its values reappear as the data ids that the first test groups
        // tags by.
        table.setPkColumn("ID");
        for (TableRule rule : rules) {
            table.addRule(rule);
        }
        return table;
    }

    static <R extends TableRule> R rule(R rule, SupportedComponents component, Consumer<R> settings) {
        rule.setCheckComponent(component);
        // The id derives from the component tag, so a table may hold each component only once. Two
        // rules of one component would share an id and collapse in the maps the tests key by id.
        rule.setRuleId("rule_" + component.getTag());
        rule.setWeighting(1f);
        // Settings run last, after the shared fields, so they may override them.
        settings.accept(rule);
        return rule;
    }

    /** A rule of every kind the dispatcher handles, each with the ids of the PERSON rows that break it. */
    static Map<TableRule, Set<String>> everyKindOfRule(Datastore source) {
        Map<TableRule, Set<String>> rules = new HashMap<>();
        // Row 2 is NULL and row 3 is the empty string, which counts as null here.
        rules.put(rule(new NullCheckRule(), SupportedComponents.NULL_CHECK, r -> {
            r.setInputColumn("NAME");
            r.setConsiderEmptyStringAsNull(true);
        }), Set.of("2", "3"));
        rules.put(rule(new DictionaryRule(), SupportedComponents.DICTIONARY, r -> {
            r.setInputColumn("CODE");
            r.setDictionary(DatastoreHelper.createSimpleDictionary("codes", true, List.of("A", "B")));
        }), Set.of("2", "5"));
        // Only the exact names Ann and Carolina pass, so the null, the empty name and the
        // full-width name fail.
        rules.put(rule(new DictionaryRule(), SupportedComponents.STRING_RANGE, r -> {
            r.setInputColumn("NAME");
            r.setDictionary(new NormalDictionary("names", List.of("Ann", "Carolina"), true));
        }), Set.of("2", "3", "4"));
        rules.put(rule(new DictionaryRule(), SupportedComponents.LINK_TABLE, r -> {
            r.setInputColumn("CODE");
            r.setDictionary(DictionaryValueHelper.createDictionary("linked", true, source, "PUBLIC", "CODES", "{{code}}"));
        }), Set.of("2", "5"));
        // With the false flag the codes A, B and C match the lower-case entries, which leaves only
        // Z in row 2 failing.
        rules.put(rule(new DictionaryRule(), SupportedComponents.STANDARD_FORMAT_CODE, r -> {
            r.setInputColumn("CODE");
            r.setDictionary(DatastoreHelper.createSimpleDictionary("standard", false, List.of("a", "b", "c")));
        }), Set.of("2"));
        rules.put(rule(new DateRangeRule(), SupportedComponents.DATE_RANGE, r -> {
            r.setInputColumn("BIRTH");
            r.setLowestValue(java.sql.Date.valueOf("1900-01-01"));
            r.setHighestValue(java.sql.Date.valueOf("2005-12-31"));
        }), Set.of("2", "5"));
        rules.put(rule(new NumberRangeRule(), SupportedComponents.NUMBER_RANGE, r -> {
            r.setInputColumn("AGE");
            r.setLowestValue(0d);
            r.setHighestValue(120d);
        }), Set.of("2", "4"));
        // Bounds are epoch milliseconds held as doubles. Rows 1 and 3 sit exactly on them and
        // pass, so both ends are inclusive, while 2030 and 2019 fail.
        rules.put(rule(new NumberRangeRule(), SupportedComponents.TIMESTAMP_RANGE, r -> {
            r.setInputColumn("TS");
            r.setLowestValue((double) Timestamp.valueOf("2020-01-01 00:00:00").getTime());
            r.setHighestValue((double) Timestamp.valueOf("2021-01-01 00:00:00").getTime());
        }), Set.of("2", "4"));
        // Row 2's NULL name does not count as too short; only the empty string and eight-letter
        // Carolina fall outside 2 to 5.
        rules.put(rule(new StringLengthRangeRule(), SupportedComponents.STRING_LENGTH_RANGE, r -> {
            r.setInputColumn("NAME");
            r.setMinimumLength(2);
            r.setMaximumLength(5);
        }), Set.of("3", "5"));
        // Only row 4, whose name begins with a full-width letter, is expected to fail.
        rules.put(rule(new SpeciaCharacterRule(), SupportedComponents.SPECIA_CHARACTER, r -> {
            r.setInputColumn("NAME");
            r.setValidFullWidth(true);
            r.setValidHalfWidth(true);
            r.setValidGarbled(true);
            r.setInputCharset("UTF-8");
        }), Set.of("4"));
        // The script reads the row from a map by the lower-case key age and fails a row when it
        // returns false. Only age 150 does.
        rules.put(rule(new GroovyRule(), SupportedComponents.GROOVY, r -> {
            r.setInputColumn("AGE");
            r.setSourceCode("class F { boolean filter(Map<String, Object> m) { m.get('age') != null && m.get('age') < 100 } }");
        }), Set.of("2"));
        // The expression fails row 4, the only negative age.
        rules.put(rule(new JavaScriptRule(), SupportedComponents.JAVA_SCRIPT, r -> {
            r.setInputColumn("AGE");
            r.setSourceCode("AGE >= 0");
        }), Set.of("4"));
        // DEPT holds ids 1 and 2, so DEPT_ID 9 and NULL are missing. The ReferentialIntegrityRule
        // below expects the same pair.
        rules.put(rule(new RecordMissingRule(), SupportedComponents.RECORD_MISSING, r -> {
            r.setReferenceDatastore(source);
            r.setReferenceSchemaName("PUBLIC");
            r.setReferenceTableName("DEPT");
            r.setInputColumns(new Pair[] {Pair.of("DEPT_ID", "ID")});
        }), Set.of("2", "4"));
        rules.put(rule(new ReferentialIntegrityRule(), SupportedComponents.REFERENTIAL_INTEGRITY, r -> {
            r.setInputColumn("DEPT_ID");
            r.setReferenceDatastore(source);
            r.setReferenceSchemaName("PUBLIC");
            r.setReferenceTableName("DEPT");
            r.setReferenceColumnName("ID");
        }), Set.of("2", "4"));
        // Rows whose email matches the pattern are the failures, so only b@x in row 2 fails.
        rules.put(rule(new NormativeRule(), SupportedComponents.NORMATIVE, r -> {
            r.setInputColumn("EMAIL");
            r.setPattern("b@.*");
        }), Set.of("2"));
        // Expected failures are the null, the empty name and eight-letter Carolina; three-letter
        // Ann and the full-width name pass.
        rules.put(rule(new CharacterRule(), SupportedComponents.STANDARD_FORMAT_STRING, r -> {
            r.setInputColumn("NAME");
            r.setWhole(true);
            r.setChinese(false);
            r.setEnglish(false);
            r.setSpeciaCharacter(false);
            r.setNumber(false);
            r.setMinLength(2);
            r.setMaxLength(4);
        }), Set.of("2", "3", "5"));
        // x1 is not numeric and 123456 is six characters long, while 12.5, -7 and 99 fit lengths 1
        // to 4.
        rules.put(rule(new NumbericRule(), SupportedComponents.STANDARD_FORMAT_NUMBERIC, r -> {
            r.setInputColumn("AMOUNT");
            r.setMinLength(1);
            r.setMaxLength(4);
        }), Set.of("2", "3"));
        // Values like 20240115 pass, while abc and 2024 fail.
        rules.put(rule(new DateRule(), SupportedComponents.STANDARD_FORMAT_DATE, r -> r.setInputColumn("DT")), Set.of("2", "4"));
        // Six-digit times pass; the five-digit 12000 and the single 1 fail.
        rules.put(rule(new TimeRule(), SupportedComponents.STANDARD_FORMAT_TIME, r -> r.setInputColumn("TM")), Set.of("2", "4"));
        rules.put(rule(new DateTimeRule(), SupportedComponents.STANDARD_FORMAT_DATE_TIME, r -> r.setInputColumn("DTM")), Set.of("2", "4"));
        // Both holders of the duplicate a@x fail, not just the second one.
        rules.put(rule(new UniquenessCheckRule(), SupportedComponents.UNIQUENESS, r -> r.setInputColumn("EMAIL")), Set.of("1", "3"));
        return rules;
    }

    @Test
    void everyKindOfRuleGivesOneDetailPerRuleAndOneDocumentPerFailingRow() throws Exception {
        Datastore source = source();
        Map<TableRule, Set<String>> rules = everyKindOfRule(source);
        String index = TestSupport.uniqueName("table");
        // The rules come out of a HashMap, so their order within the table is not fixed; the
        // checks below do not depend on order.
        SummaryEntity summary = QualityEngine.execute(
                job(source, index, table("PERSON", COLUMNS, rules.keySet().toArray(new TableRule[0]))), 100, true, null, null);

        Map<String, Long> errors = new TreeMap<>();
        summary.getDetails().forEach(d -> errors.put(d.getRuleId(), d.getErrorCount()));
        // Expected counts and per-row tag sets are both derived from the same map. For example,
        // row 4 expects the tag of every rule whose set contains 4.
        Map<String, Long> expectedErrors = new TreeMap<>();
        Map<String, Set<String>> expectedTags = new TreeMap<>();
        rules.forEach((rule, ids) -> {
            expectedErrors.put(rule.getRuleId(), (long) ids.size());
            ids.forEach(id -> expectedTags.computeIfAbsent(id, k -> new TreeSet<>()).add(rule.getCheckComponent().getTag()));
        });
        assertEquals(expectedErrors, errors);
        assertEquals(rules.size(), summary.getDetails().size());
        // Each detail's total count is the five PERSON rows, whatever the rule.
        summary.getDetails().forEach(d -> assertEquals(5L, d.getTotalCount()));

        ElasticSearchQueryEngine engine = TestSupport.queryEngine();
        Map<String, Set<String>> tags = new TreeMap<>();
        // Each failing row should give one document, whose tags map is keyed by the tags of the
        // rules that row failed.
        for (ResultEntity row : engine.queryByTagsForTable(index, 0, 100, "task-" + index, "PERSON")) {
            tags.put(row.getDataId(), new TreeSet<>(((Map<String, ?>) row.getTags()).keySet()));
        }
        assertEquals(expectedTags, tags);
        // With the flag true, no suffixed index_0 is left behind, unlike in the buffer test below.
        assertFalse(engine.exsits(engine.getRestHighLevelClient(), index + "_0"));
    }

    @Test
    void moreFailingRowsThanTheBufferStillGiveOneDetailPerRuleAndKeepTheIndexesWhenNotDeletable() throws Exception {
        Datastore source = source();
        String index = TestSupport.uniqueName("buffer");
        TableRule nullCheck = rule(new NullCheckRule(), SupportedComponents.NULL_CHECK, r -> {
            r.setInputColumn("NAME");
            r.setConsiderEmptyStringAsNull(true);
        });
        TableRule length = rule(new StringLengthRangeRule(), SupportedComponents.STRING_LENGTH_RANGE, r -> {
            r.setInputColumn("EMAIL");
            r.setMinimumLength(5);
            r.setMaximumLength(9);
        });
        // A buffer of 1 is far below the 7 failing rows, and the false flag is what keeps the
        // suffixed indexes.
        SummaryEntity summary = QualityEngine.execute(job(source, index, table("PERSON", COLUMNS, nullCheck, length)), 1,
                false, null, null);

        assertEquals(2, summary.getDetails().size());
        Map<String, Long> errors = new TreeMap<>();
        summary.getDetails().forEach(d -> errors.put(d.getRuleId(), d.getErrorCount()));
        // The null check fails rows 2 and 3. Every email is three characters, below the minimum of
        // 5, so all five rows fail the length rule.
        assertEquals(Map.of("rule_null_check", 2L, "rule_string_length_range", 5L), errors);
        ElasticSearchQueryEngine engine = TestSupport.queryEngine();
        RestHighLevelClient client = engine.getRestHighLevelClient();
        // With the flag false, both suffixed indexes index_0 and index_1 are still present after
        // the run.
        assertTrue(engine.exsits(client, index + "_0") && engine.exsits(client, index + "_1"));
    }

    @Test
    void anEntityMissingARequiredFieldIsRefusedBeforeAnyDatastoreIsTouched() {
        // The driver class does not exist, so any connection attempt would fail differently.
        // Getting a ConstraintViolationException shows that validation runs first.
        Datastore untouchable = DatastoreHelper.createJdbcDatastore("none", "jdbc:none", "no.such.Driver", null, null, false, null);
        TableJobEntity noTaskId = job(untouchable, "x", table("PERSON", COLUMNS));
        noTaskId.setTaskId(null);
        assertThrows(ConstraintViolationException.class, () -> QualityEngine.execute(noTaskId, 100, true, null, null));
        // A job with no tables is refused the same way.
        TableJobEntity noTables = job(untouchable, "x");
        assertThrows(ConstraintViolationException.class, () -> QualityEngine.execute(noTables, 100, true, null, null));
    }

    @Test
    void executeAsyncHandsTheSummaryAndEachTableFailureToCallbacksAndLogs() throws Exception {
        // GOOD has one NULL name in its two rows; BAD's only rule is a script that always throws.
        Datastore source = TestSupport.h2("async",
                "CREATE TABLE GOOD (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO GOOD VALUES (1, 'a'), (2, NULL)",
                "CREATE TABLE BAD (ID INT PRIMARY KEY, NAME VARCHAR(20))", "INSERT INTO BAD VALUES (1, 'a')");
        TableRule nullCheck = rule(new NullCheckRule(), SupportedComponents.NULL_CHECK, r -> {
            r.setInputColumn("NAME");
            r.setConsiderEmptyStringAsNull(false);
        });
        TableRule throwing = rule(new GroovyRule(), SupportedComponents.GROOVY, r -> {
            r.setInputColumn("NAME");
            r.setSourceCode("class F { boolean filter(Map m) { throw new IllegalStateException('broken script') } }");
        });
        String index = TestSupport.uniqueName("async");
        TableJobEntity job = job(source, index, table("GOOD", new String[] {"ID", "NAME"}, nullCheck),
                table("BAD", new String[] {"ID", "NAME"}, throwing));
        Map<String, Boolean> taskOutcomes = new ConcurrentHashMap<>();
        List<SummaryEntity> summaries = new ArrayList<>();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>());

        // The second-to-last callback gets one outcome per table, keyed by table name. The last
        // gets the summary, whose logs the test fills from the entity's per-table logs.
        QualityEngine.executeAsync(job, 100, true, 60000, pool, null, null, callback -> {
            taskOutcomes.put(callback.getEntity().getName(), callback.isSuccess());
            return null;
        }, callback -> {
            new DefaultLogService().createLogs(callback.getResult(), callback.getEntity().getLogs());
            summaries.add(callback.getResult());
            return null;
        });
        pool.shutdown();

        assertEquals(Map.of("GOOD", true, "BAD", false), taskOutcomes);
        SummaryDetailEntity detail = summaries.get(0).getDetails().get(0);
        // The first detail belongs to GOOD, with 1 error out of 2 rows; BAD's failure shows in its
        // outcome and its log.
        assertEquals(List.of("GOOD", 1L, 2L), List.of(detail.getTableName(), detail.getErrorCount(), detail.getTotalCount()));
        assertTrue(summaries.get(0).getLogs().get("BAD").contains("broken script"));
    }
}
