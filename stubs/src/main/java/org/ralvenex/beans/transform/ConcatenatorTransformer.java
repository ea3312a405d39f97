// Stand-in for the host analysis framework (not available from any registry): registered by the
// project's Spring configuration only, so it is a plain component of the right kind with no behaviour.
package org.ralvenex.beans.transform;

import org.ralvenex.api.InputRow;
import org.ralvenex.api.OutputColumns;
import org.ralvenex.api.Transformer;

public class ConcatenatorTransformer implements Transformer {

    @Override
    public OutputColumns getOutputColumns() {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }

    @Override
    public Object[] transform(InputRow inputRow) {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }
}
