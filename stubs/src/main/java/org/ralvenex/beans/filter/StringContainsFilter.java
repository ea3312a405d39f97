// Stand-in for the host analysis framework (not available from any registry): registered by the
// project's Spring configuration only, so it is a plain component of the right kind with no behaviour.
package org.ralvenex.beans.filter;

import org.ralvenex.api.Filter;
import org.ralvenex.api.InputRow;

public class StringContainsFilter implements Filter<ValidationCategory> {

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }
}
