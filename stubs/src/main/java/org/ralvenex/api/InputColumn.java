// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

import org.apache.metamodel.schema.Column;

/** A column that rows of a job carry; physical columns come from the source table. */
public interface InputColumn<E> {

    String getName();

    Column getPhysicalColumn();

    Class<? extends E> getDataType();
}
