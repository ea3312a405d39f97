// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

/** A datastore that can be written to. */
public interface UpdateableDatastore extends Datastore {

    @Override
    UpdateableDatastoreConnection openConnection();
}
