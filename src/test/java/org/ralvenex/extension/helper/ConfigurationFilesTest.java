/*
 * Covers the configuration-file helpers: a conf file copied from the template has datastores saved
 * into it, is read back, and is used to run a job by datastore name. The second test builds a job
 * with the fluent AnalysisJobHelper and holds both helpers that render job XML to the same
 * expected fragments.
 */
package org.ralvenex.extension.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.JdbcDatastore;
import org.ralvenex.extension.TestSupport;
import org.ralvenex.extension.analyzer.status.StatusAnalyzerResult;
import org.ralvenex.extension.job.AnalysisJobHelper;

class ConfigurationFilesTest {

    /**
     * The datastore is named conf, the name the job XML must reference.
     */
    static final Datastore SOURCE = TestSupport.h2("conf",
            "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(10))", "INSERT INTO T VALUES (1, 'a'), (2, 'bb'), (3, 'ccc')");

    @Test
    void aConfFileFromTheTemplateKeepsSavedDatastoresAndRunsJobsByDatastoreName() throws Exception {
        Path conf = Files.createTempDirectory("conf").resolve("conf.xml");
        DataCleanerExtConfigurationHelper.copyConfFileFromTmpl(conf.toString());
        JdbcDatastore jdbc = (JdbcDatastore) SOURCE;
        // The first save writes source with a placeholder H2 URL plus an Elasticsearch datastore.
        // The second save, through the other helper, uses the same name with the real URL.
        DataCleanerExtConfigurationHelper.saveDatastore(conf.toString(), List.of(
                DatastoreHelper.createJdbcDatastore("source", "jdbc:h2:mem:none", jdbc.getDriverClass(), "sa", "", true, null),
                TestSupport.elasticsearch("results")));
        DataCleanerConfigurationHelper.saveDatastore(conf.toString(), DatastoreHelper.createJdbcDatastore("source",
                jdbc.getJdbcUrl(), jdbc.getDriverClass(), "sa", "", true, null));

        DataCleanerConfiguration configuration = DataCleanerExtConfigurationHelper.readConfiguration(conf.toString());
        // Reading back shows the second save replaced the first source entry rather than adding
        // one, and the count of jdbc-datastore elements below confirms exactly one remains.
        assertEquals(jdbc.getJdbcUrl(), ((JdbcDatastore) configuration.getDatastore("source")).getJdbcUrl());
        assertEquals("results", ((ElasticSearchDatastore) configuration.getDatastore("es")).getIndexName());
        assertEquals(1, Files.readString(conf).split("<jdbc-datastore").length - 1);

        // The job refers to the datastore only by its saved name, so it runs against the real URL
        // from the second save. Of the NAME values a, bb and ccc, one row reaches the status
        // analyzer through the filter's INVALID outcome.
        AnalysisJobHelper helper = AnalysisJobHelper.build(conf.toString()).withDatastore("source")
                .withSourceColumns("PUBLIC", "T", new String[] {"ID", "NAME"})
                .withCharacterFilter("short", "T", "NAME", true, false, false, false, null, false, 2, null)
                .withStatusAnalyzer("status", "T", "NAME")
                .withOutcome("short", ValidationCategory.INVALID, "status")
                .run();
        StatusAnalyzerResult status = (StatusAnalyzerResult) helper.getAnalysisResultFuture().getResultMap().values()
                .iterator().next();
        assertEquals(1, status.getRowCount());
    }

    @Test
    void theJobXmlNamesTheDatastoreColumnsAndEveryComponent() throws Exception {
        AnalysisJobHelper helper = AnalysisJobHelper.build().withDatastore(SOURCE)
                .withSourceColumns("PUBLIC", "T", new String[] {"ID", "NAME"})
                .withNullCheckFilter("nulls", "T", "NAME", true)
                .withInsertIntoElasticSearch("writer", TestSupport.elasticsearch("results"), "T", "idx", "task", "null_check",
                        "r1", 1f, "NAME", "ID")
                .withOutcome("nulls", org.ralvenex.beans.filter.NullCheckFilter.NullCheckCategory.NULL, "writer");

        // Both the helper's own XML and the extension helper's rendering of it must contain every
        // fragment. The writer's requires attribute ties it to the NULL outcome of the nulls
        // filter.
        for (String xml : List.of(helper.getJobXmlStr(), DataCleanerExtConfigurationHelper.getJobXmlStr(helper))) {
            for (String part : List.of("<datastore ref=\"conf\"/>", "name=\"ID\"", "name=\"NAME\"",
                    "<filter descriptor=\"NullCheckFilter\" name=\"nulls\">",
                    "<property name=\"Consider empty string as null\" value=\"true\"/>",
                    "descriptor=\"Insert into elasticsearch\" name=\"writer\" requires=\"nulls.NULL\"",
                    "<property name=\"Source table pk column\" value=\"ID\"/>")) {
                // The message shows the missing fragment together with the whole XML.
                assertTrue(xml.contains(part), part + " in " + xml);
            }
        }
    }
}
