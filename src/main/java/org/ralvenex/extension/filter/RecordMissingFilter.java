/*
 * Marks a row VALID when the reference table holds at least one record whose mapped columns equal
 * the row's values, and INVALID otherwise. Each pair in columns links a row column on the left to
 * a reference-table column on the right. categorize opens a fresh connection per row and builds a
 * count query with one equality condition per pair. It reads the count from the first value of the
 * first result row. The class is marked not to be distributed.
 */
package org.ralvenex.extension.filter;

import java.util.Objects;

import javax.inject.Named;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.metamodel.DataContext;
import org.apache.metamodel.data.DataSet;
import org.apache.metamodel.data.Row;
import org.apache.metamodel.query.OperatorType;
import org.apache.metamodel.query.Query;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.schema.Table;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.Distributed;
import org.ralvenex.api.Filter;
import org.ralvenex.api.HasLabelAdvice;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.TableProperty;
import org.ralvenex.api.Validate;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.components.categories.FilterCategory;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;

@Named("Record missing filter")
@Description("Record missing filter")
@Categorized(FilterCategory.class)
@Distributed(false)
public class RecordMissingFilter
        implements Filter<ValidationCategory>, HasLabelAdvice {

    @Configured("ReferenceDatastore")
    @Description("Reference datastore")
    UpdateableDatastore referenceDatastore;

    @Configured("ReferenceTable")
    @Description("Reference table")
    @TableProperty
    Table referenceTable;

    /**
     * validate requires at least one pair, so the query always carries at least one where
     * condition.
     */
    @Configured("Columns")
    Pair<InputColumn<?>, Column>[] columns;

    @Validate
    public void validate() {
        if (referenceDatastore == null) {
            throw new IllegalStateException("Datastore is null.");
        }
        if (referenceTable == null) {
            throw new IllegalStateException("Reference TableName is null.");
        }
        if (null == columns || columns.length <= 0) {
            throw new IllegalStateException("Check columns is null.");
        }
    }

    /**
     * Labels the component after the reference table, or Unknow before a table is chosen.
     */
    @Override
    public String getSuggestedLabel() {
        return Objects.isNull(referenceTable) ? "Unknow" : referenceTable.getName();
    }

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        try (UpdateableDatastoreConnection con = referenceDatastore.openConnection()) {
            DataContext dataContext = con.getDataContext();
            Query query = new Query();
            query.from(referenceTable);
            query.select("count(0)", "cnt");
            // Each where call adds another condition to the same query, so all pairs must match
            // within one reference record for that record to be counted.
            for (Pair<InputColumn<?>, Column> column : columns) {
                query.where(column.getRight(), OperatorType.EQUALS_TO, inputRow.getValue(column.getLeft()));
            }
            // An empty result set or a count of 0 falls through to INVALID; the count is parsed
            // from its text form into an int.
            try (DataSet dataSet = dataContext.executeQuery(query)) {
                if (dataSet.next()) {
                    Row row = dataSet.getRow();
                    Object cntObj = row.getValue(0);
                    int cnt = Integer.valueOf(cntObj.toString());
                    if (cnt > 0) {
                        return ValidationCategory.VALID;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, from opening the connection to reading the count, is rethrown unchecked
            // with the original as its cause, so no category is returned for that row.
            throw new RuntimeException(e);
        }
        return ValidationCategory.INVALID;
    }
}
