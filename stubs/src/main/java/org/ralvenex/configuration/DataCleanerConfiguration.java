// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.configuration;

import org.ralvenex.connection.Datastore;

/** What jobs are built and run against: here, the catalog of named datastores. */
public interface DataCleanerConfiguration {

    /** The datastore of that name, or null. */
    Datastore getDatastore(String name);
}
