// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.filter;

import org.ralvenex.api.Close;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Filter;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.Provided;
import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.reference.Dictionary;
import org.ralvenex.reference.DictionaryConnection;

/** VALID when the dictionary holds the value of the row, INVALID otherwise (null included). */
public class DictionaryFilter implements Filter<DictionaryFilter.Category> {

    public enum Category {
        VALID, INVALID
    }

    @Configured
    InputColumn<?> column;

    @Configured
    Dictionary dictionary;

    @Provided
    DataCleanerConfiguration configuration;

    private DictionaryConnection connection;

    @Initialize
    public void init() {
        connection = dictionary.openConnection(configuration);
    }

    @Close
    public void close() {
        connection.close();
    }

    @Override
    public Category categorize(InputRow inputRow) {
        Object value = inputRow.getValue(column);
        return value != null && connection.containsValue(value.toString()) ? Category.VALID : Category.INVALID;
    }
}
