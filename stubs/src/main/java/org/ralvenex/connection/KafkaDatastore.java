// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.util.Map;

/** Plain stand-in: keeps its settings for the configuration files, opens no connection. */
public class KafkaDatastore extends PropertiesDatastore {

    private static final long serialVersionUID = 1L;

    public KafkaDatastore(String name, Map<String, String> properties) {
        super(name, properties);
    }
}
