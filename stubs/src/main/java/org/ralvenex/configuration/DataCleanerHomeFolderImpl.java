// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.configuration;

import org.ralvenex.repository.file.FileRepository;

/** The folder a configuration resolves relative files against. */
public class DataCleanerHomeFolderImpl {

    private final FileRepository repository;

    public DataCleanerHomeFolderImpl(FileRepository repository) {
        this.repository = repository;
    }
}
