/*
 * Builds a JDBC datastore copy pointed at another schema, choosing how to express the schema from
 * the driver class name. PostgreSQL and Kingbase append currentSchema to the URL, Oracle keeps the
 * URL and supplies the schema as the catalog, and any other driver has its URL rewritten by
 * DatastoreHelper.rebaseUrl. Without a pooled DataSource a new datastore is built from URL and
 * credentials. With one, the pool is copied with the new URL (Hikari by rebuilding its config,
 * anything else by cloning it as Druid) and wrapped together with the schema name.
 */
package org.ralvenex.extension.jdbc;

import com.alibaba.druid.pool.DruidDataSource;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Objects;

import javax.sql.DataSource;

import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.JdbcDatastore;
import org.ralvenex.extension.helper.DatastoreHelper;

public class DatastoreBuilder {

    /**
     * The datastore must be a JdbcDatastore and have a non-null driver class; driver matching is a
     * case-insensitive substring test, tried in the order postgresql, oracle, kingbase.
     */
    public static Datastore clone(Datastore datastore, String schemaName) throws CloneNotSupportedException {
        Datastore _datastore = null;
        JdbcDatastore jdbcDatastore = (JdbcDatastore) datastore;
        String driver = jdbcDatastore.getDriverClass();
        if (driver.toLowerCase().contains("postgresql")) {
            String name = jdbcDatastore.getName();
            String username = jdbcDatastore.getUsername();
            String password = jdbcDatastore.getPassword();
            boolean multipleConnections = jdbcDatastore.isMultipleConnections();
            String catalogName = jdbcDatastore.getCatalogName();
            DataSource dataSource = jdbcDatastore.getDataSource();
            String jdbcUrl = jdbcDatastore.getJdbcUrl();

            if (!"public".equals(schemaName)) {
                jdbcUrl += (jdbcUrl.contains("?") ? "&" : "?") + "currentSchema=" + schemaName;
            }

            if (Objects.isNull(dataSource)) {
                // Without a pool, the original catalog name is kept and the schema travels only in
                // the URL.
                _datastore = DatastoreHelper.createJdbcDatastore(name, jdbcUrl, driver, username, password,
                    multipleConnections, catalogName);
            } else {
                // Any pool that is not Hikari is cast to DruidDataSource, so another pool type
                // throws ClassCastException.
                if (dataSource instanceof HikariDataSource) {
                    dataSource = cloneHikariDataSource(jdbcUrl, dataSource);
                } else {
                    dataSource = cloneDruidDataSource(jdbcUrl, dataSource);
                }

                // Unlike the unpooled path, the pooled path passes schemaName in place of the
                // catalog name.
                _datastore = DatastoreHelper.createJdbcDatastore(name, dataSource, multipleConnections, schemaName);
            }
        } else if (driver.toLowerCase().contains("oracle")) {
            String name = jdbcDatastore.getName();
            String username = jdbcDatastore.getUsername();
            String password = jdbcDatastore.getPassword();
            boolean multipleConnections = jdbcDatastore.isMultipleConnections();
            String catalogName = jdbcDatastore.getCatalogName();
            DataSource dataSource = jdbcDatastore.getDataSource();
            // The Oracle URL is left as is, and the target schema is given as the catalog instead.
            String jdbcUrl = jdbcDatastore.getJdbcUrl();
            
            if (Objects.isNull(dataSource)) {
                _datastore = DatastoreHelper.createJdbcDatastore(name, jdbcUrl, driver, username, password,
                    multipleConnections, schemaName);
            } else {
                if (dataSource instanceof HikariDataSource) {
                    // The copied pool keeps the unchanged URL, so the schema reaches the new
                    // datastore only through the schemaName argument.
                    dataSource = cloneHikariDataSource(jdbcUrl, dataSource);
                } else {
                    dataSource = cloneDruidDataSource(jdbcUrl, dataSource);
                }

                _datastore = DatastoreHelper.createJdbcDatastore(name, dataSource, multipleConnections, schemaName);
            }
        }else if (driver.toLowerCase().contains("kingbase")) {
            String name = jdbcDatastore.getName();
            String username = jdbcDatastore.getUsername();
            String password = jdbcDatastore.getPassword();
            boolean multipleConnections = jdbcDatastore.isMultipleConnections();
            String catalogName = jdbcDatastore.getCatalogName();
            DataSource dataSource = jdbcDatastore.getDataSource();
            String jdbcUrl = jdbcDatastore.getJdbcUrl();

            // Same "public" rule and URL suffix as the PostgreSQL branch.
            if (!"public".equals(schemaName)) {
                jdbcUrl += (jdbcUrl.contains("?") ? "&" : "?") + "currentSchema=" + schemaName;
            }

            if (Objects.isNull(dataSource)) {
                _datastore = DatastoreHelper.createJdbcDatastore(name, jdbcUrl, driver, username, password,
                    multipleConnections, catalogName);
            } else {
                if (dataSource instanceof HikariDataSource) {
                    dataSource = cloneHikariDataSource(jdbcUrl, dataSource);
                } else {
                    dataSource = cloneDruidDataSource(jdbcUrl, dataSource);
                }

                _datastore = DatastoreHelper.createJdbcDatastore(name, dataSource, multipleConnections, schemaName);
            }
        }else {
            String jdbcUrl = jdbcDatastore.getJdbcUrl();
            // The URL is rebased before the branch on the DataSource, so both the unpooled and the
            // pooled copies use the rewritten URL.
            jdbcUrl = DatastoreHelper.rebaseUrl(jdbcUrl, schemaName);

            String name = jdbcDatastore.getName();
            String username = jdbcDatastore.getUsername();
            String password = jdbcDatastore.getPassword();
            boolean multipleConnections = jdbcDatastore.isMultipleConnections();
            String catalogName = jdbcDatastore.getCatalogName();
            DataSource dataSource = jdbcDatastore.getDataSource();
            if (Objects.isNull(dataSource)) {
                _datastore = DatastoreHelper.createJdbcDatastore(name, jdbcUrl, driver, username, password,
                    multipleConnections, catalogName);
            } else {
                if (dataSource instanceof HikariDataSource) {
                    dataSource = cloneHikariDataSource(jdbcUrl, dataSource);
                } else {
                    dataSource = cloneDruidDataSource(jdbcUrl, dataSource);
                }

                _datastore = DatastoreHelper.createJdbcDatastore(name, dataSource, multipleConnections, schemaName);
            }
        }

        return _datastore;
    }


    /**
     * Only the settings copied below carry over; anything else, such as data source properties or
     * auto-commit, takes Hikari defaults. Constructing HikariDataSource from a config starts a
     * separate pool.
     */
    private static DataSource cloneHikariDataSource(String jdbcUrl, DataSource dataSource) {
        HikariDataSource hikariDataSource = (HikariDataSource) dataSource;
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(jdbcUrl);
        config.setDriverClassName(hikariDataSource.getDriverClassName());
        config.setUsername(hikariDataSource.getUsername());
        config.setPassword(hikariDataSource.getPassword());
        config.setCatalog(hikariDataSource.getCatalog());
        config.setConnectionInitSql(hikariDataSource.getConnectionInitSql());
        config.setConnectionTestQuery(hikariDataSource.getConnectionTestQuery());
        config.setConnectionTimeout(hikariDataSource.getConnectionTimeout());
        config.setIdleTimeout(hikariDataSource.getIdleTimeout());
        config.setMaximumPoolSize(hikariDataSource.getMaximumPoolSize());
        config.setMaxLifetime(hikariDataSource.getMaxLifetime());
        config.setMinimumIdle(hikariDataSource.getMinimumIdle());
        config.setPoolName(hikariDataSource.getPoolName());
        // The old pool's schema setting is carried over alongside the new URL.
        config.setSchema(hikariDataSource.getSchema());
        config.setValidationTimeout(hikariDataSource.getValidationTimeout());
        hikariDataSource = new HikariDataSource(config);

        return hikariDataSource;
    }

    /**
     * The clone copies the Druid configuration and only the URL is replaced;
     * CloneNotSupportedException propagates to the caller of clone.
     */
    private static DataSource cloneDruidDataSource(String jdbcUrl, DataSource dataSource)
        throws CloneNotSupportedException {
        DruidDataSource druidDataSource = (DruidDataSource) dataSource;
        druidDataSource = (DruidDataSource)druidDataSource.clone();
        druidDataSource.setUrl(jdbcUrl);

        return druidDataSource;
    }

}
