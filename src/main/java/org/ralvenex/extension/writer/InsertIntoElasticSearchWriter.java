/*
 * Turns each input row into a five-value record and batch-inserts it into a table of an
 * Elasticsearch datastore. run(InputRow) builds the record and adds it to a WriteBuffer that was
 * built with this object as its action, so buffered batches come back to run(Iterable) for
 * insertion. getResult flushes the buffer and reports the shared written-row count. init must run
 * before either, since it creates the buffer, counter and target columns; it also reads tableName,
 * which the configureFor callbacks change only if they are called first.
 */
package org.ralvenex.extension.writer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.metamodel.BatchUpdateScript;
import org.apache.metamodel.UpdateableDataContext;
import org.apache.metamodel.insert.RowInsertionBuilder;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.util.Action;
import org.ralvenex.api.Alias;
import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.ComponentContext;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.ExecutionLogMessage;
import org.ralvenex.api.HasLabelAdvice;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.Provided;
import org.ralvenex.api.SchemaProperty;
import org.ralvenex.api.Validate;
import org.ralvenex.beans.writers.WriteBufferSizeOption;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.beans.writers.WriteDataResultImpl;
import org.ralvenex.components.categories.WriteSuperCategory;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;
import org.ralvenex.descriptors.FilterDescriptor;
import org.ralvenex.descriptors.TransformerDescriptor;
import org.ralvenex.desktop.api.PrecedingComponentConsumer;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngineForTable;
import org.ralvenex.job.builder.AnalysisJobBuilder;
import org.ralvenex.util.WriteBuffer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description Elasticsearch输出
 */
@Named("Insert into elasticsearch")
@Alias("Insert into elasticsearch")
@Description("Elasticsearch output")
@Categorized(superCategory = WriteSuperCategory.class)
@SuppressWarnings("all")
public class InsertIntoElasticSearchWriter
        implements
        Analyzer<WriteDataResult>,
        Action<Iterable<Object[]>>,
        HasLabelAdvice,
        PrecedingComponentConsumer {

    private static final Logger logger = LoggerFactory.getLogger(InsertIntoElasticSearchWriter.class);
    private static final String PROPERTY_COLUMNS = "Columns";

    @Inject
    @Configured(value = PROPERTY_COLUMNS)
    InputColumn<?>[] columns;

    @Inject
    @Configured
    @Description("Datastore to write to")
    UpdateableDatastore datastore;

    @Inject
    @Configured
    @Description("Schema name of target table")
    @SchemaProperty
    String schemaName;

    /**
     * Default target table; the configureFor methods replace it with a name derived from the
     * preceding component.
     */
    String tableName = "_doc";

    @Inject
    @Configured
    @Description("Column of source table")
    InputColumn<?> sourceColumn;

    @Inject
    @Configured
    @Description("Pk column of source table")
    InputColumn<?> sourceTablePkColumn;

    @Inject
    @Configured
    @Description("Task id")
    String taskId;

    @Inject
    @Configured
    @Description("Tag of rule")
    String tag;

    @Inject
    @Configured
    @Description("Id of rule")
    String ruleId;

    @Inject
    @Configured
    @Description("Weighting of rule")
    Float weighting;

    @Inject
    @Configured("Buffer size")
    @Description("How much data to buffer before committing batches of data. Large batches often perform better, but require more memory.")
    WriteBufferSizeOption bufferSizeOption = WriteBufferSizeOption.MEDIUM;

    @Inject
    @Provided
    ComponentContext _componentContext;

    private WriteBuffer writeBuffer;
    private AtomicInteger writtenRowCount;
    private Column[] targetColumns;

    @Validate
    public void validate() {
        // A null datastore passes validation; only a non-null one that is not an
        // ElasticSearchDatastore is rejected.
        if (datastore != null) {
            String datastoreName = datastore.getName();
            if (!(datastore instanceof ElasticSearchDatastore)) {
                throw new IllegalStateException("Datastore \"" + datastoreName + "\" is not an Elasticsearch database,"
                                                        + " so it can't be used as a output database.");
            }
        }
    }

    @Initialize
    public void init() throws IllegalArgumentException {
        // The buffer size comes from the chosen option and the number of selected input columns.
        final int bufferSize = bufferSizeOption.calculateBufferSize(columns.length);
        this.writeBuffer = new WriteBuffer(bufferSize, this);
        this.writtenRowCount = new AtomicInteger();

        // The engine creates the index for schemaName, then the datastore field is replaced with
        // the rebuilt one, so later connections and the result use it.
        ElasticSearchEngineForTable elasticSearchEngine = new ElasticSearchEngineForTable(this.datastore);
        //对目标表创建索引
        elasticSearchEngine.rebuildSchema(schemaName, false);
        //目标库表结构
        this.datastore = elasticSearchEngine.rebuildDatastore(schemaName);
        // Target columns are read for schemaName and tableName; run and the batch insert index
        // them by position.
        this.targetColumns = elasticSearchEngine.parseTargetColumns(schemaName, tableName);
    }

    @Override
    public String getSuggestedLabel() {
        // Example: source table orders with no schema gives "orders - Unknow"; each part falls
        // back to Unknow when it is missing.
        return (Objects.isNull(sourceColumn) ? "Unknow" : sourceColumn.getPhysicalColumn().getTable().getName())
                + " - " + Optional.ofNullable(schemaName).orElse("Unknow");
    }

    @Override
    public void run(final InputRow row, final int distinctCount) {

        // Sized to the target columns, but only slots 0 to 4 are filled, so targetColumns needs at
        // least five entries and any extra ones receive null.
        final Object[] rowData = new Object[targetColumns.length];

        final Map<String, Object> data = Maps.newHashMap();
        // Builds tag -> ruleId -> {weighting, fields}, where fields lists only the source column
        // name; e.g. tag t1, rule r1, weighting 0.5 and column email give {t1: {r1: {weighting:
        // 0.5, fields: [email]}}}. It is rebuilt for every row although it depends only on
        // configuration.
        Map<String, Map<String, Map<String, Object>>> tags = Maps.newHashMap();
        Map<String, Map<String, Object>> rules = Maps.newHashMap();
        Map<String, Object> rule = Maps.newHashMap();
        rule.put("weighting", this.weighting);
        List<String> fields = Lists.newArrayList();
        fields.add(this.sourceColumn.getName());
        rule.put("fields", fields);
        rules.put(this.ruleId, rule);
        tags.put(this.tag, rules);

        Object idValue = null;
        // Every selected column goes into the JSON payload. The id is the value of a column whose
        // name matches the pk column ignoring case; the last match wins, and it stays null if none
        // matches.
        for (final InputColumn<?> col : columns) {
            data.put(col.getName(), row.getValue(col));
            if (col.getName().equalsIgnoreCase(sourceTablePkColumn.getName())) {
                idValue = row.getValue(col);
            }
        }
        ObjectMapper mapper = new ObjectMapper();
        try {

            // Slot order must line up with targetColumns: task id, source table name, id value,
            // JSON payload, tag map.
            rowData[0] = this.taskId;
            rowData[1] = this.sourceColumn.getPhysicalColumn().getTable().getName();
            rowData[2] = idValue;
            rowData[3] = mapper.writeValueAsString(data);
            rowData[4] = tags;
        } catch (JsonProcessingException e) {
            // A JSON failure aborts the row with an unchecked exception instead of writing a
            // partial record.
            throw new RuntimeException(e);
        }
        // The same array is added distinctCount times, so zero adds nothing and each copy becomes
        // its own insert.
        for (int i = 0; i < distinctCount; i++) {
            writeBuffer.addToBuffer(rowData);
        }
    }

    @Override
    public WriteDataResult getResult() {
        // Flushing first pushes any rows still buffered through the batch insert, so the count
        // includes them.
        writeBuffer.flushBuffer();
        final int writtenRowCountValue = writtenRowCount.get();
        return new WriteDataResultImpl(writtenRowCountValue, datastore, schemaName, tableName);
    }

    @Override
    public void run(final Iterable<Object[]> buffer) throws Exception {
        try (final UpdateableDatastoreConnection con = datastore.openConnection()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Inserting into columns: {}", Arrays.toString(targetColumns));
            }
            final UpdateableDataContext dc = con.getUpdateableDataContext();
            // The cast makes the lambda a BatchUpdateScript, so the whole buffer is written as one
            // batch update on the open connection.
            dc.executeUpdate((BatchUpdateScript) callback -> {
                int insertCount = 0;
                for (final Object[] rowData : buffer) {
                    // Every record goes into the table of the first target column, and each value
                    // is paired with the column at the same index.
                    RowInsertionBuilder insertBuilder = callback.insertInto(targetColumns[0].getTable());
                    for (int i = 0; i < targetColumns.length; i++) {
                        insertBuilder = insertBuilder.value(targetColumns[i], rowData[i]);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Inserting: {}", Arrays.toString(rowData));
                    }
                    try {
                        insertBuilder.execute();
                        insertCount++;
                        writtenRowCount.incrementAndGet();
                    } catch (RuntimeException e) {
                        // A row whose insert throws is skipped without logging and counts toward
                        // neither insertCount nor writtenRowCount.
                        continue;
                    }
                }

                if (insertCount > 0) {
                    // Reports the number of inserts of this batch to the execution log
                    _componentContext.publishMessage(new ExecutionLogMessage(insertCount + " inserts executed"));
                }
            });
        } catch (Exception e) {
            // Connection or batch failures are rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void configureForFilterOutcome(AnalysisJobBuilder ajb, FilterDescriptor<?, ?> descriptor, String categoryName) {
        String dsName = ajb.getDatastoreConnection().getDatastore().getName();
        // Example: datastore crm, filter Null check and category VALID give output-crm-Null
        // check-VALID.
        this.tableName = "output-" + dsName + "-" + descriptor.getDisplayName() + "-" + categoryName;
    }

    @Override
    public void configureForTransformedData(AnalysisJobBuilder ajb, TransformerDescriptor<?> descriptor) {
        String dsName = ajb.getDatastoreConnection().getDatastore().getName();
        // Same naming without the category; it affects the target columns only if called before
        // init.
        this.tableName = "output-" + dsName + "-" + descriptor.getDisplayName();
    }
}
