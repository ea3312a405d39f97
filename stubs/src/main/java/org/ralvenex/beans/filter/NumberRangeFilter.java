// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.filter;

import java.util.Date;

import org.ralvenex.api.Configured;

/** LOWER, VALID or HIGHER against inclusive numeric bounds; dates count as their epoch milliseconds. */
public class NumberRangeFilter extends AbstractRangeFilter<Double> {

    @Configured
    Double lowestValue = 0d;

    @Configured
    Double highestValue = 10d;

    @Override
    protected Double toComparable(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return (double) ((Date) value).getTime();
        }
        return Double.valueOf(value.toString().trim());
    }

    @Override
    protected Double lowest() {
        return lowestValue;
    }

    @Override
    protected Double highest() {
        return highestValue;
    }
}
