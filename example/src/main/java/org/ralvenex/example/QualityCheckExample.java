/*
 * Runs a complete data-quality check end to end and prints what it found. It starts an embedded
 * Elasticsearch, fills an in-memory H2 table, describes that table with four weighted rules and
 * runs the job through QualityEngine. It then prints the summary's details, reads the failing rows
 * back from the summary's index and prints a score computed from the summary. The steps depend on
 * one another in this order: the table must exist before execute reads it, and every later step
 * uses the index name the summary returns.
 */
package org.ralvenex.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.elasticsearch.ElasticSearchQueryEngine;
import org.ralvenex.extension.engine.QualityEngine;
import org.ralvenex.extension.entity.ResultEntity;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.entity.TableJobEntity;
import org.ralvenex.extension.entity.TableModel;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.extension.entity.report.ReportEntity;
import org.ralvenex.extension.entity.table.NullCheckRule;
import org.ralvenex.extension.entity.table.NumberRangeRule;
import org.ralvenex.extension.entity.table.StringLengthRangeRule;
import org.ralvenex.extension.entity.table.UniquenessCheckRule;
import org.ralvenex.extension.helper.DatastoreHelper;
import org.ralvenex.extension.helper.FormulaHelper;
import org.ralvenex.extension.status.DefaultStatusService;
import org.ralvenex.launcher.ElasticsearchLauncher;

/**
 * Checks a small customer table with four rules, then prints the summary, the failing rows read
 * back from Elasticsearch, and the report's score.
 */
public class QualityCheckExample {

    public static void main(String[] args) throws Exception {
        // SimpleLogger reads this property when it initializes, so it is set before any logger is
        // created.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        ElasticsearchLauncher elasticsearch = ElasticsearchLauncher.start();

        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
        // without it, CUSTOMER would vanish when the try block below closes its connection, before
        // the job connects again.
        String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(url, "sa", ""); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40), AGE INT, EMAIL VARCHAR(40))");
            // Row 2 has a null NAME, rows 3 and 5 have ages (230 and -3) outside 0 to 120, row 5's
            // name "Ed" is shorter than 3, and rows 1 and 4 share an email.
            statement.execute("INSERT INTO CUSTOMER VALUES (1, 'Ann', 34, 'ann@example.com'), (2, NULL, 41, 'bob@example.com'),"
                    + " (3, 'Carl', 230, 'carl@example.com'), (4, 'Dora', 27, 'ann@example.com'), (5, 'Ed', -3, 'ed@example.com'),"
                    + " (6, 'Fiona', 52, 'fiona@example.com')");
        }

        TableModel customers = new TableModel();
        customers.setTableName("CUSTOMER");
        customers.setColumns(List.of("ID", "NAME", "AGE", "EMAIL"));
        customers.setPkColumn("ID");
        // name-present weighs 2 while the other three rules weigh 1.
        NullCheckRule namePresent = rule(new NullCheckRule(), SupportedComponents.NULL_CHECK, "name-present", 2f);
        namePresent.setInputColumn("NAME");
        // An empty NAME is treated as missing too, though none of the six rows has one.
        namePresent.setConsiderEmptyStringAsNull(true);
        customers.addRule(namePresent);
        NumberRangeRule plausibleAge = rule(new NumberRangeRule(), SupportedComponents.NUMBER_RANGE, "plausible-age", 1f);
        plausibleAge.setInputColumn("AGE");
        plausibleAge.setLowestValue(0d);
        plausibleAge.setHighestValue(120d);
        customers.addRule(plausibleAge);
        StringLengthRangeRule nameLength = rule(new StringLengthRangeRule(), SupportedComponents.STRING_LENGTH_RANGE, "name-length", 1f);
        nameLength.setInputColumn("NAME");
        nameLength.setMinimumLength(3);
        nameLength.setMaximumLength(10);
        customers.addRule(nameLength);
        UniquenessCheckRule uniqueEmail = rule(new UniquenessCheckRule(), SupportedComponents.UNIQUENESS, "unique-email", 1f);
        uniqueEmail.setInputColumn("EMAIL");
        customers.addRule(uniqueEmail);

        Datastore results = DatastoreHelper.createElasticSearchDatastore("results", elasticsearch.getHost(),
                elasticsearch.getPort(), "quality", null, null, false);
        TableJobEntity job = new TableJobEntity();
        job.setTaskId("customer-check");
        job.setHistoryId("1");
        job.setTaskName("Customer check");
        job.setSourceDatastore(DatastoreHelper.createJdbcDatastore("crm", url, "org.h2.Driver", "sa", "", true, null));
        // PUBLIC is H2's default schema, where CUSTOMER was created.
        job.setDb("PUBLIC");
        job.setWriterElasticSearchDatastore(results);
        job.addTalbe(customers);

        // The returned summary names the index that the query below reads.
        SummaryEntity summary = QualityEngine.execute(job, 100, true, null, null);
        System.out.println("Summary of index " + summary.getIndexName() + ":");
        for (SummaryDetailEntity detail : summary.getDetails()) {
            System.out.printf("  %-14s %-20s %d of %d rows fail%n", detail.getRuleId(), detail.getSupportedComponent().getLabel(),
                    detail.getErrorCount(), detail.getTotalCount());
        }

        ElasticSearchQueryEngine queryEngine = new ElasticSearchQueryEngine((UpdateableDatastore) results);
        System.out.println("Failing rows:");
        // A row that breaks several rules comes back as one document, with one tag entry for each
        // rule it broke.
        for (ResultEntity row : queryEngine.queryByTagsForTable(summary.getIndexName(), 0, 100, job.getTaskId(), "CUSTOMER")) {
            System.out.println("  " + row.getDataJson() + " broke " + row.getTags());
        }

        // Maps the table name to true for the status service, which receives the summary together
        // with this map.
        Multimap<String, Boolean> status = ArrayListMultimap.create();
        status.put("CUSTOMER", true);
        new DefaultStatusService().proccess(summary, status);
        ReportEntity report = FormulaHelper.report(queryEngine.getRestHighLevelClient(), summary);
        System.out.printf("Task score: %.2f (%s)%n", report.getTaskScore(), report.getLevel());

        elasticsearch.stop();
    }

    /**
     * Returns the same instance under its own subtype, so callers can set rule-specific fields
     * without a cast.
     */
    private static <R extends TableRule> R rule(R rule, SupportedComponents component, String id, float weighting) {
        rule.setCheckComponent(component);
        rule.setRuleId(id);
        rule.setWeighting(weighting);
        return rule;
    }
}
