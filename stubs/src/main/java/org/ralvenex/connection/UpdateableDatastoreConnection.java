// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import org.apache.metamodel.UpdateableDataContext;

public interface UpdateableDatastoreConnection extends DatastoreConnection {

    UpdateableDataContext getUpdateableDataContext();
}
