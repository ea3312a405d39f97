/*
 * Buffers each received row's values in memory. In write, it creates one table in the target
 * datastore's default schema and inserts every buffered row within a single update. Subclasses
 * choose the datastore and table name in getResult and call write once all the rows are in.
 */
package org.ralvenex.extension.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.metamodel.UpdateableDataContext;
import org.apache.metamodel.create.TableCreationBuilder;
import org.apache.metamodel.insert.RowInsertionBuilder;
import org.apache.metamodel.schema.ColumnType;
import org.apache.metamodel.schema.Table;
import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Configured;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.beans.writers.WriteDataResultImpl;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;

/**
 * Collects the rows it receives and, when the result is asked for, writes them to a new table
 * with one column per input column.
 */
abstract class AbstractFileWriterAnalyzer implements Analyzer<WriteDataResult> {

    @Configured
    InputColumn<?>[] columns;

    /**
     * Synchronized so that adds from run calls on several threads are serialized.
     */
    private final List<Object[]> rows = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void run(InputRow row, int distinctCount) {
        // Values come in the order of the configured columns, which is the order write later uses
        // to insert them by index.
        Object[] values = row.getValues(List.of(columns)).toArray();
        // A row seen distinctCount times is stored that many times as the same array: a count of 3
        // adds three rows, and 0 adds none.
        for (int i = 0; i < distinctCount; i++) {
            rows.add(values);
        }
    }

    protected WriteDataResult write(UpdateableDatastore datastore, String tableName) {
        try (UpdateableDatastoreConnection con = datastore.openConnection()) {
            UpdateableDataContext dataContext = con.getUpdateableDataContext();
            dataContext.executeUpdate(callback -> {
                TableCreationBuilder tableBuilder = callback.createTable(dataContext.getDefaultSchema(), tableName);
                for (InputColumn<?> column : columns) {
                    // Every column is VARCHAR, so each value below is stored as its toString text,
                    // with null kept as null.
                    tableBuilder = tableBuilder.withColumn(column.getName()).ofType(ColumnType.VARCHAR);
                }
                Table table = tableBuilder.execute();
                for (Object[] values : rows) {
                    RowInsertionBuilder insert = callback.insertInto(table);
                    for (int i = 0; i < values.length; i++) {
                        insert = insert.value(i, values[i] == null ? null : values[i].toString());
                    }
                    insert.execute();
                }
            });
        }
        // The written count is the size of the buffer, including the repeats added for
        // distinctCount.
        return new WriteDataResultImpl(rows.size(), datastore, null, tableName);
    }
}
