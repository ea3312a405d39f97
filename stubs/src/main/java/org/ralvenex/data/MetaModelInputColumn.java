// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.data;

import org.apache.metamodel.schema.Column;
import org.ralvenex.api.InputColumn;

/** A source column of a job: a physical column of the source table. */
public class MetaModelInputColumn implements InputColumn<Object> {

    private final Column column;

    public MetaModelInputColumn(Column column) {
        this.column = column;
    }

    @Override
    public String getName() {
        return column.getName();
    }

    @Override
    public Column getPhysicalColumn() {
        return column;
    }

    @Override
    public Class<?> getDataType() {
        return column.getType() == null ? Object.class : column.getType().getJavaEquivalentClass();
    }

    @Override
    public String toString() {
        return "MetaModelInputColumn[" + column.getQualifiedLabel() + "]";
    }
}
