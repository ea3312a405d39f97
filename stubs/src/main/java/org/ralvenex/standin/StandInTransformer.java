// Stand-in for the host analysis framework (not available from any registry): the base of the plain
// components that the project's Spring configuration only registers; they have no behaviour.
package org.ralvenex.standin;

import org.ralvenex.api.InputRow;
import org.ralvenex.api.OutputColumns;
import org.ralvenex.api.Transformer;

public abstract class StandInTransformer implements Transformer {

    @Override
    public OutputColumns getOutputColumns() {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }

    @Override
    public Object[] transform(InputRow inputRow) {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }
}
