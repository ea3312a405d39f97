// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.writers;

import org.ralvenex.api.AnalyzerResult;

/** What a writing analyzer reports: how many rows it wrote. */
public interface WriteDataResult extends AnalyzerResult {

    int getWrittenRowCount();
}
