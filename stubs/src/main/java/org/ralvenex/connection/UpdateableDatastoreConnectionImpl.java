// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import org.apache.metamodel.DataContext;
import org.apache.metamodel.UpdateableDataContext;

/** The connection every datastore here hands out: a MetaModel data context and what closes it. */
class UpdateableDatastoreConnectionImpl implements UpdateableDatastoreConnection {

    private final Datastore datastore;
    private final DataContext dataContext;
    private final AutoCloseable closer;

    UpdateableDatastoreConnectionImpl(Datastore datastore, DataContext dataContext, AutoCloseable closer) {
        this.datastore = datastore;
        this.dataContext = dataContext;
        this.closer = closer;
    }

    @Override
    public DataContext getDataContext() {
        return dataContext;
    }

    @Override
    public UpdateableDataContext getUpdateableDataContext() {
        return (UpdateableDataContext) dataContext;
    }

    @Override
    public SchemaNavigator getSchemaNavigator() {
        return new SchemaNavigator(dataContext);
    }

    @Override
    public Datastore getDatastore() {
        return datastore;
    }

    @Override
    public void close() {
        try {
            closer.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
