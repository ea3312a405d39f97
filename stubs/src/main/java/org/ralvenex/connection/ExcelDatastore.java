// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.io.File;

import org.apache.metamodel.excel.ExcelDataContext;

/** An Excel workbook, read and written through MetaModel. */
public class ExcelDatastore extends AbstractDatastore {

    private static final long serialVersionUID = 1L;

    private final String filename;

    public ExcelDatastore(String name, String filename) {
        super(name);
        this.filename = filename;
    }

    @Override
    public UpdateableDatastoreConnection openConnection() {
        return new UpdateableDatastoreConnectionImpl(this, new ExcelDataContext(new File(filename)), () -> { });
    }

    public String getFilename() {
        return filename;
    }
}
