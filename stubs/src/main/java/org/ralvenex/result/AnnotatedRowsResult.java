// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.result;

import java.util.List;

import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;

/** Rows that an analyzer marked, with a sample of them. */
public interface AnnotatedRowsResult {

    List<InputColumn<?>> getInputColumns();

    List<InputRow> getSampleRows();

    int getAnnotatedRowCount();
}
