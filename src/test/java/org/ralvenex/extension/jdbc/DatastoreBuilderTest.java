/*
 * Checks that cloning a JDBC datastore onto another schema keeps its username, password and
 * catalog, and changes only where it points. The change is a schema parameter in the URL query, a
 * replaced database segment in the path, or the catalog name when the URL is left alone. The
 * helpers url and describe build a datastore with fixed credentials and flatten it into one
 * comparable list. The second test clones a live Hikari pool and a Druid pool, then uses real
 * connections to show each clone is a pool of the same class, opened on the new schema, with the
 * original pool size.
 */
package org.ralvenex.extension.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.List;

import javax.sql.DataSource;

import com.alibaba.druid.pool.DruidDataSource;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import org.junit.jupiter.api.Test;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.JdbcDatastore;
import org.ralvenex.extension.helper.DatastoreHelper;

class DatastoreBuilderTest {

    /**
     * Every datastore built here shares the name, user, password and catalog "cat", so the
     * expected lists differ only in URL or catalog.
     */
    static JdbcDatastore url(String url, String driver) {
        return (JdbcDatastore) DatastoreHelper.createJdbcDatastore("db", url, driver, "user", "secret", true, "cat");
    }

    /**
     * The list order is URL, username, password, catalog, which is the order every expected list
     * is written in.
     */
    static List<Object> describe(JdbcDatastore datastore) {
        return List.of(datastore.getJdbcUrl(), datastore.getUsername(), datastore.getPassword(), datastore.getCatalogName());
    }

    @Test
    void aClonedUrlDatastorePointsAtTheOtherSchemaWithTheSameCredentials() throws Exception {
        assertEquals(List.of("jdbc:postgresql://h:5432/app?currentSchema=sales", "user", "secret", "cat"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:postgresql://h:5432/app", "org.postgresql.Driver"), "sales")));
        assertEquals(List.of("jdbc:postgresql://h:5432/app", "user", "secret", "cat"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:postgresql://h:5432/app", "org.postgresql.Driver"), "public")));
        // An existing query string is kept, and the schema parameter is joined to it with &
        // instead of ?.
        assertEquals(List.of("jdbc:postgresql://h:5432/app?ssl=false&currentSchema=sales", "user", "secret", "cat"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:postgresql://h:5432/app?ssl=false", "org.postgresql.Driver"), "sales")));
        // The second URL scheme, with its own driver class, follows the same append rules, with
        // and without a query.
        assertEquals(List.of("jdbc:kingbase8://h:54321/app?currentSchema=sales", "user", "secret", "cat"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:kingbase8://h:54321/app", "com.kingbase8.Driver"), "sales")));
        assertEquals(List.of("jdbc:kingbase8://h:54321/app?ssl=false&currentSchema=sales", "user", "secret", "cat"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:kingbase8://h:54321/app?ssl=false", "com.kingbase8.Driver"), "sales")));
        // The Oracle thin URL has no place for a schema, so it stays as it is and the target
        // schema replaces the catalog "cat".
        assertEquals(List.of("jdbc:oracle:thin:@h:1521:orcl", "user", "secret", "sales"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:oracle:thin:@h:1521:orcl", "oracle.jdbc.OracleDriver"), "sales")));
        // For MySQL the database segment is swapped, app becoming sales, while port and query
        // survive; the next case shows the same without a port.
        assertEquals(List.of("jdbc:mysql://h:3306/sales?useSSL=false", "user", "secret", "cat"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:mysql://h:3306/app?useSSL=false", "com.mysql.jdbc.Driver"), "sales")));
        assertEquals(List.of("jdbc:mysql://h/sales?useSSL=false", "user", "secret", "cat"),
                describe((JdbcDatastore) DatastoreBuilder.clone(url("jdbc:mysql://h/app?useSSL=false", "com.mysql.jdbc.Driver"), "sales")));
        assertEquals("jdbc:mysql://h/sales", DatastoreHelper.rebaseUrl("jdbc:mysql://h/app", "sales"));
        // A blank target, here a single space, returns the URL unchanged.
        assertEquals("jdbc:mysql://h:3306/app", DatastoreHelper.rebaseUrl("jdbc:mysql://h:3306/app", " "));
        // An Elasticsearch datastore created with a null port falls back to 9200.
        assertEquals(9200, ((ElasticSearchDatastore) DatastoreHelper.createElasticSearchDatastore("es", "h", null, "i", null, null, false)).getPort());
    }

    /**
     * Both pools use H2 in-memory URLs, so the clone's URL with "/OTHER" appended opens a fresh
     * database, and the connection metadata reports that URL back.
     */
    @Test
    void aClonedPoolConnectsToTheNewUrlWithTheSameSettings() throws Exception {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:h2:mem:hikari");
        config.setDriverClassName("org.h2.Driver");
        config.setUsername("sa");
        config.setMaximumPoolSize(3);
        // The Druid pool is never started here; the first getConnection on its clone is what opens
        // a pool.
        DruidDataSource druid = new DruidDataSource();
        druid.setUrl("jdbc:h2:mem:druid");
        druid.setMaxActive(7);
        // The try block closes only the original Hikari pool; the two clones and the original
        // Druid pool are closed by hand after their connections are released.
        try (HikariDataSource hikari = new HikariDataSource(config)) {
            HikariDataSource clonedHikari = (HikariDataSource) cloneOf(hikari);
            DruidDataSource clonedDruid = (DruidDataSource) cloneOf(druid);
            try (Connection toHikari = clonedHikari.getConnection(); Connection toDruid = clonedDruid.getConnection()) {
                // The pool sizes, 3 and 7, are carried into the clones alongside the new URLs.
                assertEquals(List.of("jdbc:h2:mem:hikari/OTHER", 3, "jdbc:h2:mem:druid/OTHER", 7), List.of(
                        toHikari.getMetaData().getURL(), clonedHikari.getMaximumPoolSize(), toDruid.getMetaData().getURL(),
                        clonedDruid.getMaxActive()));
            }
            clonedHikari.close();
            clonedDruid.close();
            druid.close();
        }
    }

    /**
     * Wraps the pool in a datastore named "pool", clones it onto "OTHER" and checks that the
     * schema also became the catalog. Callers cast the returned DataSource back to their own pool
     * class, so a clone of another class would fail there.
     */
    static DataSource cloneOf(DataSource pool) throws Exception {
        JdbcDatastore clone = (JdbcDatastore) DatastoreBuilder.clone(DatastoreHelper.createJdbcDatastore("pool", pool, true), "OTHER");
        assertEquals("OTHER", clone.getCatalogName());
        return clone.getDataSource();
    }
}
