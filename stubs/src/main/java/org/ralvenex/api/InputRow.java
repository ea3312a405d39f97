// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

import java.util.List;

/** One row of a job, read by input column. */
public interface InputRow {

    Object getValue(InputColumn<?> column);

    List<Object> getValues(List<InputColumn<?>> columns);
}
