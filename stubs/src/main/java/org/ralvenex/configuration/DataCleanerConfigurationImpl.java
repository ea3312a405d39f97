// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.configuration;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ralvenex.connection.Datastore;

public class DataCleanerConfigurationImpl implements DataCleanerConfiguration {

    private final Map<String, Datastore> datastores = new LinkedHashMap<>();
    private DataCleanerHomeFolderImpl homeFolder;

    public DataCleanerConfigurationImpl withHomeFolder(DataCleanerHomeFolderImpl homeFolder) {
        this.homeFolder = homeFolder;
        return this;
    }

    public DataCleanerConfigurationImpl withDatastores(Collection<Datastore> datastores) {
        datastores.forEach(datastore -> this.datastores.put(datastore.getName(), datastore));
        return this;
    }

    @Override
    public Datastore getDatastore(String name) {
        return datastores.get(name);
    }
}
