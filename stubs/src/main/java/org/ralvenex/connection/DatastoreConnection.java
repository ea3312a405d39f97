// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import org.apache.metamodel.DataContext;

/** An open connection to a datastore; closing it releases what the datastore opened for it. */
public interface DatastoreConnection extends AutoCloseable {

    DataContext getDataContext();

    SchemaNavigator getSchemaNavigator();

    Datastore getDatastore();

    @Override
    void close();
}
