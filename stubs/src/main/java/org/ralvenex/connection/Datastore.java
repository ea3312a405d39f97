// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.io.Serializable;

/** A named source of data that hands out connections. */
public interface Datastore extends Serializable {

    String getName();

    String getDescription();

    void setDescription(String description);

    DatastoreConnection openConnection();

    PerformanceCharacteristics getPerformanceCharacteristics();
}
