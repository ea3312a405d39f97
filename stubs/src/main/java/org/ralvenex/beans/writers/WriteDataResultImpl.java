// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.writers;

import org.ralvenex.connection.Datastore;

public class WriteDataResultImpl implements WriteDataResult {

    private static final long serialVersionUID = 1L;

    private final int writtenRowCount;
    private final transient Datastore datastore;
    private final String schemaName;
    private final String tableName;

    public WriteDataResultImpl(int writtenRowCount, Datastore datastore, String schemaName, String tableName) {
        this.writtenRowCount = writtenRowCount;
        this.datastore = datastore;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    @Override
    public int getWrittenRowCount() {
        return writtenRowCount;
    }

    @Override
    public String toString() {
        return writtenRowCount + " rows written to " + (datastore == null ? null : datastore.getName()) + "/"
                + schemaName + "/" + tableName;
    }
}
