// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.reference;

import java.util.ArrayList;
import java.util.List;

import org.ralvenex.configuration.DataCleanerConfiguration;

/** A dictionary over a list of values, matched with or without case. */
public class SimpleDictionary implements Dictionary {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final List<String> values;
    private final boolean caseSensitive;
    private String description;

    public SimpleDictionary(String name, List<String> values, boolean caseSensitive) {
        this.name = name;
        this.values = new ArrayList<>(values);
        this.caseSensitive = caseSensitive;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getValues() {
        return values;
    }

    @Override
    public DictionaryConnection openConnection(DataCleanerConfiguration configuration) {
        return new DictionaryConnection() {
            @Override
            public boolean containsValue(String value) {
                return values.stream().anyMatch(v -> caseSensitive ? value.equals(v) : value.equalsIgnoreCase(v));
            }

            @Override
            public void close() {
            }
        };
    }
}
