// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.sql.Connection;
import java.sql.DriverManager;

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

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getUsername() {
        return username;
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
