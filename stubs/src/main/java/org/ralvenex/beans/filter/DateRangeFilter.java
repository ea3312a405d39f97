// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.filter;

import java.util.Date;

import org.ralvenex.api.Configured;

/** LOWER, VALID or HIGHER against inclusive date bounds; numbers count as epoch milliseconds. */
public class DateRangeFilter extends AbstractRangeFilter<Date> {

    @Configured
    Date lowestValue;

    @Configured
    Date highestValue;

    @Override
    protected Date toComparable(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        throw new IllegalArgumentException("Not a date: " + value);
    }

    @Override
    protected Date lowest() {
        return lowestValue;
    }

    @Override
    protected Date highest() {
        return highestValue;
    }
}
