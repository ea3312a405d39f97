// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.repository.file;

import java.io.File;

/** A folder of files. */
public class FileRepository {

    private final File folder;

    public FileRepository(String path) {
        this.folder = new File(path);
    }
}
