/*
 * Checks that a row's value in one column exists in a column of a reference table. validate
 * requires the datastore, table, reference column and input column to be set. categorize returns
 * INVALID for a null value without querying. Otherwise it opens a connection for the row, counts
 * the reference records whose column equals the value, and returns VALID when the count is above
 * 0. The class is marked not to be distributed.
 */
package org.ralvenex.extension.filter;

import java.util.Objects;

import javax.inject.Named;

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

@Named("Referential integrity filter")
@Description("Referential integrity filter")
@Categorized(FilterCategory.class)
@Distributed(false)
public class ReferentialIntegrityFilter
        implements Filter<ValidationCategory>, HasLabelAdvice {

    @Configured("ReferenceDatastore")
    @Description("Reference datastore")
    UpdateableDatastore referenceDatastore;

    @Configured("ReferenceTable")
    @Description("Reference table")
    @TableProperty
    Table referenceTable;

    @Configured("ReferenceColumn")
    Column referenceColumn;

    @Configured("Column")
    InputColumn<?> inputColumn;

    @Validate
    public void validate() {
        if (referenceDatastore == null) {
            throw new IllegalStateException("Datastore is null.");
        }
        if (referenceTable == null) {
            throw new IllegalStateException("Reference Table is null.");
        }
        if (referenceColumn == null) {
            throw new IllegalStateException("Reference column is null.");
        }
        if (null == inputColumn) {
            throw new IllegalStateException("Check column is null.");
        }
    }

    /**
     * Combines table and column names, so table A with column B gives "A - B", and each side not
     * yet configured shows as Unknow.
     */
    @Override
    public String getSuggestedLabel() {
        return (Objects.isNull(referenceTable) ? "Unknow" : referenceTable.getName()) + " - " +
                (Objects.isNull(referenceColumn) ? "Unknow" : referenceColumn.getName());
    }

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        Object rowValue = inputRow.getValue(inputColumn);
        // A null value returns before a connection is opened, so nulls never match and cost no
        // query.
        if (Objects.isNull(rowValue)) {
            return ValidationCategory.INVALID;
        }
        try (UpdateableDatastoreConnection con = referenceDatastore.openConnection()) {
            DataContext dataContext = con.getDataContext();
            Query query = new Query();
            query.from(referenceTable);
            query.select("count(0)", "cnt");
            // Only equality on the single reference column is tested. Several matching reference
            // records still yield one count row above 0, which is VALID.
            query.where(referenceColumn, OperatorType.EQUALS_TO, rowValue);
            // Both the connection and the data set are closed by try-with-resources whether the
            // method returns early or throws.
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
            // Any failure, from opening the connection to parsing the count, is rethrown unchecked
            // with the original as its cause, so no category is returned for that row.
            throw new RuntimeException(e);
        }
        return ValidationCategory.INVALID;
    }
}
