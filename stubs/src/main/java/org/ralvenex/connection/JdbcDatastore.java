// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.metamodel.jdbc.JdbcDataContext;
import org.apache.metamodel.schema.TableType;

/** A database reached over JDBC, through a DataSource or through URL, driver and credentials. */
public class JdbcDatastore extends AbstractDatastore {

    private static final long serialVersionUID = 1L;

    private final String jdbcUrl;
    private final String driverClass;
    private final String username;
    private final String password;
    private final boolean multipleConnections;
    private final TableType[] tableTypes;
    private final String catalogName;
    private final transient DataSource dataSource;

    public JdbcDatastore(String name, DataSource dataSource, boolean multipleConnections) {
        this(name, dataSource, multipleConnections, null);
    }

    public JdbcDatastore(String name, DataSource dataSource, boolean multipleConnections, String catalogName) {
        this(name, null, null, null, null, multipleConnections, null, catalogName, dataSource);
    }

    public JdbcDatastore(String name, String jdbcUrl, String driverClass, String username, String password,
            boolean multipleConnections, TableType[] tableTypes, String catalogName) {
        this(name, jdbcUrl, driverClass, username, password, multipleConnections, tableTypes, catalogName, null);
    }

    private JdbcDatastore(String name, String jdbcUrl, String driverClass, String username, String password,
            boolean multipleConnections, TableType[] tableTypes, String catalogName, DataSource dataSource) {
        super(name);
        this.jdbcUrl = jdbcUrl;
        this.driverClass = driverClass;
        this.username = username;
        this.password = password;
        this.multipleConnections = multipleConnections;
        this.tableTypes = tableTypes == null ? TableType.DEFAULT_TABLE_TYPES : tableTypes;
        this.catalogName = catalogName;
        this.dataSource = dataSource;
    }

    /** A data context over one connection, from the DataSource or the URL, closed with it. */
    @Override
    public UpdateableDatastoreConnection openConnection() {
        try {
            if (dataSource == null && driverClass != null) {
                Class.forName(driverClass);
            }
            Connection connection = dataSource != null ? dataSource.getConnection()
                    : DriverManager.getConnection(jdbcUrl, username, password);
            return new UpdateableDatastoreConnectionImpl(this, new JdbcDataContext(connection, tableTypes, catalogName),
                    connection);
        } catch (Exception e) {
            throw new IllegalStateException("Could not connect to datastore " + getName(), e);
        }
    }

    /** The URL given, or for a DataSource the URL its connections report. */
    public String getJdbcUrl() {
        return jdbcUrl != null || dataSource == null ? jdbcUrl : fromDataSource(DatabaseMetaData::getURL);
    }

    /** The driver given, or for a DataSource the class of the driver that takes its URL. */
    public String getDriverClass() {
        return driverClass != null || dataSource == null ? driverClass
                : fromDataSource(metaData -> DriverManager.getDriver(metaData.getURL()).getClass().getName());
    }

    public String getUsername() {
        return username != null || dataSource == null ? username : fromDataSource(DatabaseMetaData::getUserName);
    }

    private String fromDataSource(SqlFunction<DatabaseMetaData, String> function) {
        try (Connection connection = dataSource.getConnection()) {
            return function.apply(connection.getMetaData());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface SqlFunction<T, R> {
        R apply(T value) throws SQLException;
    }

    public String getPassword() {
        return password;
    }

    public boolean isMultipleConnections() {
        return multipleConnections;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
