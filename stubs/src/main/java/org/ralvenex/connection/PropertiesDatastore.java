// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.util.Map;

/**
 * Stand-in for the datastores of servers that are not rebuilt here (MongoDB, DynamoDB, Kafka):
 * their settings are kept so the configuration files can hold them, but they open no connection.
 */
abstract class PropertiesDatastore extends AbstractDatastore {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> properties;

    PropertiesDatastore(String name, Map<String, String> properties) {
        super(name);
        this.properties = properties;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public UpdateableDatastoreConnection openConnection() {
        throw new UnsupportedOperationException("No server behind the stand-in datastore " + getName());
    }
}
