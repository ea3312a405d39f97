// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.filter;

import java.util.Objects;

import org.ralvenex.api.Configured;
import org.ralvenex.api.Filter;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;

/** Range check shared by the built-in range filters: both bounds are inclusive. */
abstract class AbstractRangeFilter<B extends Comparable<B>> implements Filter<RangeFilterCategory> {

    @Configured
    InputColumn<?> column;

    /** The value of the row in the unit of the bounds, or null when the row has none. */
    protected abstract B toComparable(Object value);

    protected abstract B lowest();

    protected abstract B highest();

    @Override
    public RangeFilterCategory categorize(InputRow inputRow) {
        Object value = inputRow.getValue(column);
        B comparable = Objects.isNull(value) ? null : toComparable(value);
        if (comparable == null) {
            return RangeFilterCategory.VALID;
        }
        if (comparable.compareTo(lowest()) < 0) {
            return RangeFilterCategory.LOWER;
        }
        if (comparable.compareTo(highest()) > 0) {
            return RangeFilterCategory.HIGHER;
        }
        return RangeFilterCategory.VALID;
    }
}
