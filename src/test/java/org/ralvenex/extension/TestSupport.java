package org.ralvenex.extension;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.elasticsearch.ElasticSearchQueryEngine;
import org.ralvenex.extension.helper.DatastoreHelper;
import org.ralvenex.launcher.ElasticsearchLauncher;

/** The embedded Elasticsearch node and H2 databases the tests run against. */
public final class TestSupport {

    private TestSupport() {
    }

    /** An Elasticsearch datastore on the embedded node, for an index that need not exist. */
    public static Datastore elasticsearch(String indexName) {
        ElasticsearchLauncher node = ElasticsearchLauncher.start();
        return DatastoreHelper.createElasticSearchDatastore("es", node.getHost(), node.getPort(), indexName, null,
                null, false);
    }

    public static ElasticSearchQueryEngine queryEngine() {
        return new ElasticSearchQueryEngine((UpdateableDatastore) elasticsearch("any"));
    }

    /** A new in-memory H2 database, set up by the given statements. */
    public static Datastore h2(String name, String... statements) {
        String url = "jdbc:h2:mem:" + name + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(url, "sa", ""); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return DatastoreHelper.createJdbcDatastore(name, url, "org.h2.Driver", "sa", "", true, null);
    }

    public static String uniqueName(String prefix) {
        return prefix + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }
}
