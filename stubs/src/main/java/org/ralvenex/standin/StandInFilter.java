// Stand-in for the host analysis framework (not available from any registry): the base of the plain
// components that the project's Spring configuration only registers; they have no behaviour.
package org.ralvenex.standin;

import org.ralvenex.api.Filter;
import org.ralvenex.api.InputRow;
import org.ralvenex.beans.filter.ValidationCategory;

public abstract class StandInFilter implements Filter<ValidationCategory> {

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }
}
