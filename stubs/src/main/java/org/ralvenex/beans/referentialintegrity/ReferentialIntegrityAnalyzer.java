// Stand-in for the host analysis framework (not available from any registry): registered by the
// project's Spring configuration only, so it is a plain component of the right kind with no behaviour.
package org.ralvenex.beans.referentialintegrity;

import org.ralvenex.api.Analyzer;
import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputRow;

public class ReferentialIntegrityAnalyzer implements Analyzer<AnalyzerResult> {

    @Override
    public void run(InputRow row, int distinctCount) {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }

    @Override
    public AnalyzerResult getResult() {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }
}
