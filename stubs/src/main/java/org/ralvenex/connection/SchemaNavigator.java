// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.util.Arrays;
import java.util.List;

import org.apache.metamodel.DataContext;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.schema.NamedStructure;
import org.apache.metamodel.schema.Schema;
import org.apache.metamodel.schema.Table;

/** Finds schemas, tables and columns by name, ignoring case; an unknown name gives null. */
public class SchemaNavigator {

    private final DataContext dataContext;

    public SchemaNavigator(DataContext dataContext) {
        this.dataContext = dataContext;
    }

    public Table convertToTable(String schemaName, String tableName) {
        Schema schema = schemaName == null ? dataContext.getDefaultSchema() : find(dataContext.getSchemas(), schemaName);
        Table table = schema == null ? null : find(schema.getTables(), tableName);
        if (table != null) {
            // Columns are read now, so the table stays usable once this connection is closed.
            table.getColumns();
        }
        return table;
    }

    public Column[] convertToColumns(String schemaName, String tableName, String[] columnNames) {
        Table table = convertToTable(schemaName, tableName);
        return Arrays.stream(columnNames).map(name -> table == null ? null : find(table.getColumns(), name))
                .toArray(Column[]::new);
    }

    private static <N extends NamedStructure> N find(List<N> items, String name) {
        return items.stream().filter(item -> item.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
