// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.io.File;

import org.apache.metamodel.csv.CsvDataContext;

/** A CSV file, read and written through MetaModel. */
public class CsvDatastore extends AbstractDatastore {

    private static final long serialVersionUID = 1L;

    private final String filename;

    public CsvDatastore(String name, String filename) {
        super(name);
        this.filename = filename;
    }

    @Override
    public UpdateableDatastoreConnection openConnection() {
        return new UpdateableDatastoreConnectionImpl(this, new CsvDataContext(new File(filename)), () -> { });
    }

    public String getFilename() {
        return filename;
    }
}
