// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.filter;

import org.ralvenex.api.Configured;

/** LOWER, VALID or HIGHER by the length of the value's text against inclusive bounds. */
public class StringLengthRangeFilter extends AbstractRangeFilter<Integer> {

    @Configured
    int minimumLength;

    @Configured
    int maximumLength;

    @Override
    protected Integer toComparable(Object value) {
        return value.toString().length();
    }

    @Override
    protected Integer lowest() {
        return minimumLength;
    }

    @Override
    protected Integer highest() {
        return maximumLength;
    }
}
