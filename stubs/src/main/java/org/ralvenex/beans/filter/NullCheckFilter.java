// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.filter;

import org.ralvenex.api.Configured;
import org.ralvenex.api.Filter;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;

/** NULL when any of its columns is null, or empty when empty strings count as null. */
public class NullCheckFilter implements Filter<NullCheckFilter.NullCheckCategory> {

    public enum NullCheckCategory {
        NOT_NULL, NULL
    }

    @Configured
    InputColumn<?>[] columns;

    @Configured
    boolean considerEmptyStringAsNull = false;

    @Override
    public NullCheckCategory categorize(InputRow inputRow) {
        for (InputColumn<?> column : columns) {
            Object value = inputRow.getValue(column);
            if (value == null || (considerEmptyStringAsNull && "".equals(value))) {
                return NullCheckCategory.NULL;
            }
        }
        return NullCheckCategory.NOT_NULL;
    }
}
