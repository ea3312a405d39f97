// Stand-in for the host analysis framework (not available from any registry): the base of the plain
// components that the project's Spring configuration only registers; they have no behaviour.
package org.ralvenex.standin;

import org.ralvenex.api.Analyzer;
import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.InputRow;

public abstract class StandInAnalyzer implements Analyzer<AnalyzerResult> {

    @Override
    public void run(InputRow row, int distinctCount) {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }

    @Override
    public AnalyzerResult getResult() {
        throw new UnsupportedOperationException("Stand-in without behaviour");
    }
}
