/*
 * Writes rows to an Elasticsearch index as rule-tagged documents, one document per non-blank ext
 * column value per row. init parses the configured rule JSON into a map and takes a REST client
 * from the datastore. The row-level run builds an IndexRequest and queues it in a WriteBuffer,
 * which hands full batches back to the Iterable run, where they are sent as one bulk request.
 * getResult flushes the last batch and reports the written count. Concurrent batches share two
 * atomics: the running row count and a flag that limits the first-write log to once.
 */
package org.ralvenex.extension.writer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.metamodel.elasticsearch.rest.ElasticSearchRestDataContext;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.util.Action;
import org.ralvenex.api.Alias;
import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.ComponentContext;
import org.ralvenex.api.Concurrent;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.Distributed;
import org.ralvenex.api.HasLabelAdvice;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.Provided;
import org.ralvenex.api.Validate;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.beans.writers.WriteDataResultImpl;
import org.ralvenex.components.categories.WriteSuperCategory;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;
import org.ralvenex.data.MutableInputColumn;
import org.ralvenex.descriptors.FilterDescriptor;
import org.ralvenex.descriptors.TransformerDescriptor;
import org.ralvenex.desktop.api.PrecedingComponentConsumer;
import org.ralvenex.extension.constants.EngineConstants;
import org.ralvenex.extension.conversion.IElasticSearchValueConversion;
import org.ralvenex.extension.conversion.common.DefaultElasticSearchValueConversion;
import org.ralvenex.extension.entity.CommonWriterEntity;
import org.ralvenex.extension.entity.ResultEntity;
import org.ralvenex.extension.spi.SpiServiceUtil;
import org.ralvenex.extension.thread.DateFormatThreadUtil;
import org.ralvenex.extension.utils.JacksonUtil;
import org.ralvenex.job.builder.AnalysisJobBuilder;
import org.ralvenex.util.WriteBuffer;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("Common insert into elasticsearch")
@Alias("Common insert into elasticsearch")
@Description("Common  elasticsearch output")
@Categorized(superCategory = WriteSuperCategory.class)
@Concurrent(true)
@Distributed
public class CommonInsertIntoElasticSearchWriter implements Analyzer<WriteDataResult>, Action<Iterable<Object[]>>,
                                                                HasLabelAdvice, PrecedingComponentConsumer {
    private static final Logger logger = LoggerFactory.getLogger(CommonInsertIntoElasticSearchWriter.class);

    private static final String PROPERTY_COLUMNS = "Columns";
    
    private static final String PROPERTY_COLUMNS_EXT = "ExtColumns";

    private static final String PROPERTY_COMMON_WRITER_ENTITIES = "CommonWriterEntities";

    /**
     * Data columns; every one is copied into the document's data map, and those named as primary
     * keys also form the id value.
     */
    @Inject
    @Configured(PROPERTY_COLUMNS)
    InputColumn<?>[] columns;
    
    /**
     * Each ext column's id picks its rule from the parsed entity map, and its value decides
     * whether a document is written for that rule.
     */
    @Inject
    @Configured(PROPERTY_COLUMNS_EXT)
    InputColumn<?>[] extColumns;
    

    /**
     * JSON object that init turns into commonWriterEntitiesMap.
     */
    @Inject
    @Configured(PROPERTY_COMMON_WRITER_ENTITIES)
    String commonWriterEntities;

    @Inject
    @Configured
    @Description("Datastore to write to")
    UpdateableDatastore datastore;
    
    @Inject
    @Configured
    @Description("Task id")
    String taskId;
    
    @Inject
    @Configured
    @Description("Ds")
    String ds;
    
    @Inject
    @Configured
    @Description("Db")
    String db;
    
    @Inject
    @Configured
    @Description("History id")
    String historyId;
    
    @Inject
    @Provided
    ComponentContext _componentContext;

    /**
     * Holds pending IndexRequests; built in init with this object as its flush action, so a full
     * buffer calls run(Iterable).
     */
    private WriteBuffer writeBuffer;

    /**
     * Shared by concurrent batches: raised per queued request, lowered per failed item when
     * failures do not throw.
     */
    private AtomicInteger writtenRowCount;

    /**
     * Set by the first non-empty batch only, so the index name is logged once for the component.
     */
    private AtomicBoolean writted;

    private RestHighLevelClient restHighLevelClient;

    /**
     * Keyed by the id of an ext column.
     */
    private Map<String,CommonWriterEntity> commonWriterEntitiesMap;

    @Validate
    public void validate() {
        if (datastore != null) {
            final String datastoreName = datastore.getName();
            if (!(datastore instanceof ElasticSearchDatastore)) {
                throw new IllegalStateException("Datastore \"" + datastoreName
                        + "\" is not an Elasticsearch database, so it can't be used as a output database.");
            }
        }
    }

    @Initialize
    public void init() throws IllegalArgumentException {
        // The buffer and counters are created before the datastore is touched, so they exist even
        // if the connection or JSON parsing fails.
        writeBuffer = new WriteBuffer(EngineConstants.getBufferSize(), this);
        writtenRowCount = new AtomicInteger();
        writted = new AtomicBoolean(false);
        try (final UpdateableDatastoreConnection connection = datastore.openConnection()) {
            ElasticSearchRestDataContext dataContext = (ElasticSearchRestDataContext) connection.getDataContext();
            // Only the client is kept; the connection is closed when the try block ends.
            restHighLevelClient = dataContext.getRestHighLevelClient();
        }

        try {
            // The configured JSON is an object keyed by ext column id. A JSON parse error fails the
            // initialization, as no row could find its rule without it.
            commonWriterEntitiesMap = Maps.newHashMap();
            // Parsed to a raw map first, so each value can be converted to CommonWriterEntity
            // separately below.
            Map<String,Object> rawEntities = JacksonUtil.mapper().readValue(commonWriterEntities, Map.class);
            for(Iterator<Map.Entry<String,Object>> entryIterator=rawEntities.entrySet().iterator();entryIterator.hasNext();){
                Map.Entry<String,Object> entry=entryIterator.next();
                CommonWriterEntity commonWriterEntity = JacksonUtil.mapper().convertValue(entry.getValue(), CommonWriterEntity.class);
                commonWriterEntitiesMap.put(entry.getKey(), commonWriterEntity);
            }
        } catch (JsonMappingException e) {
            // Both Jackson failures are rethrown as IllegalArgumentException, the type init
            // declares.
            throw new IllegalArgumentException(e);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getSuggestedLabel() {
        // The label uses the table of the first data column; only a null array gives the "Unknow"
        // label.
        return Objects.isNull(columns) ? "Write - Unknow" : "Write - " + columns[0].getPhysicalColumn().getTable().getName();
    }


    @Override
    public void run(InputRow row, int distinctCount) {
        for(InputColumn<?> col: extColumns){
            Object cval = row.getValue(col);
            // Null becomes "", so a null and a blank value are both skipped and write no document.
            cval = Optional.ofNullable(cval).orElse("");
            if(StringUtils.isBlank(cval.toString())){
                continue;
            }

            Map<String, Object> source = Maps.newLinkedHashMap();
            // The cast means ext columns must be MutableInputColumns, whose id is the key of this
            // rule.
            CommonWriterEntity commonWriterEntity = commonWriterEntitiesMap.get(((MutableInputColumn) col).getId());
            
            Map<String, Object> data = Maps.newHashMap();
            // Nesting is tag, then rule id, then rule, e.g. {tagA: {r1: {weighting, fields,
            // ruleName}}}, with one tag and one rule per document.
            Map<String, Map<String,Map<String,Object>>> tags = Maps.newHashMap();
            Map<String,Map<String,Object>> rules = Maps.newHashMap();
            Map<String, Object> rule = Maps.newHashMap();

            rule.put("weighting",commonWriterEntity.getWeighting());
            List<String> fields = Lists.newArrayList();
            for(String sourceColumn:commonWriterEntity.getSourceColumns()){
                fields.add(sourceColumn);
            }

            rule.put("fields", fields);
            rule.put("ruleName", commonWriterEntity.getRuleName());
            rules.put(commonWriterEntity.getRuleId(), rule);
            tags.put(commonWriterEntity.getTag(), rules);

            // Primary key values are joined with "." in the order of the data columns, e.g. keys
            // a=1 and b=null give "1.NULL"; with no key column the id value is "".
            StringJoiner idValue = new StringJoiner(".");
            for(InputColumn<?> column:columns){
                Object columnval = row.getValue(column);
                if(Objects.nonNull(columnval)){
                    if(columnval instanceof Date){
                        Column physicalColumn = column.getPhysicalColumn();
                        // A date column of declared size 4 is stored as a four-digit year only, so
                        // a date in 2021 becomes "2021". An unknown size is not 4.
                        if(Objects.equals(physicalColumn.getColumnSize(), 4)){
                            columnval = DateFormatThreadUtil.get("yyyy").format(columnval);
                        }else{
                            // The converter is looked up by the value's runtime class name, with
                            // DefaultElasticSearchValueConversion used when none is registered for
                            // it.
                            IElasticSearchValueConversion convertor = SpiServiceUtil.loadByName(IElasticSearchValueConversion.class,columnval.getClass().getName(), DefaultElasticSearchValueConversion.class);
                            columnval = convertor.convert(columnval);
                        }
                    }else{
                        IElasticSearchValueConversion convertor = SpiServiceUtil.loadByName(IElasticSearchValueConversion.class,columnval.getClass().getName(), DefaultElasticSearchValueConversion.class);
                        columnval = convertor.convert(columnval);
                    }
                }
                // Null values are kept under their column name, so every data column appears in
                // the data JSON.
                data.put(column.getName(), columnval);
                // The key check uses the converted value, so a year-only date adds its year, e.g.
                // "2021", to the id.
                if(commonWriterEntity.getSourceTablePkColumnSet().contains(column.getName())){
                    if(Objects.isNull(columnval)){
                        idValue.add("NULL");
                    }else{
                        idValue.add(columnval.toString());
                    } 
                }
            }
            
            ObjectMapper mapper = JacksonUtil.mapper();
    
            try {
                // The linked map keeps these eight fields in COLUMN_NAMES order; data is stored as
                // a JSON string, while tags stays a nested object.
                source.put(ResultEntity.COLUMN_NAMES[0], taskId);
                source.put(ResultEntity.COLUMN_NAMES[1], historyId);
                source.put(ResultEntity.COLUMN_NAMES[2], ds);
                source.put(ResultEntity.COLUMN_NAMES[3], db);
                source.put(ResultEntity.COLUMN_NAMES[4], commonWriterEntity.getSourceTableName());
                source.put(ResultEntity.COLUMN_NAMES[5], idValue.toString());
                source.put(ResultEntity.COLUMN_NAMES[6], mapper.writeValueAsString(data));
                source.put(ResultEntity.COLUMN_NAMES[7], tags);
            } catch (JsonProcessingException e) {
                // A serialization error stops the whole row, after documents for earlier ext
                // columns have already been queued.
                throw new RuntimeException(e);
            }
            // The index comes from the rule's schema name, so ext columns of one row can write to
            // different indices.
            IndexRequest insertIndexRequest = new IndexRequest(commonWriterEntity.getSchemaName());
            insertIndexRequest.source(source);

            // The same request object is queued distinctCount times, once per duplicate row; a
            // count of 0 queues nothing. No id is set, so each copy becomes its own document.
            for(int i=0;i<distinctCount;i++){
                writeBuffer.addToBuffer(new Object[] { insertIndexRequest });
            }
        }
    }

    @Override
    public WriteDataResult getResult() {
        // Flushing sends any partial batch through run(Iterable) before the count is read, so the
        // result includes it.
        writeBuffer.flushBuffer();
        final int writtenRowCountValue = writtenRowCount.get();
        if (logger.isInfoEnabled()) {
            logger.info("WrittenRowCountValue -> {}", writtenRowCountValue);
        }
        return new WriteDataResultImpl(writtenRowCountValue, datastore, "_doc", "_doc");
    }

    @Override
    public void run(Iterable<Object[]> buffer) throws Exception {
        int insertCount = 0;
        String indexName = null;
        final BulkRequest bulkRequest = new BulkRequest();
        for(Object[] indexRequestData:buffer){
            final IndexRequest indexRequest = (IndexRequest) indexRequestData[0];
            // Only the last request's index is kept, and it serves just the log line below.
            indexName = indexRequest.index();
            bulkRequest.add(indexRequest);
            // Counted when queued into the bulk request, before the server answers; failures are
            // taken off below only in the non-throwing mode.
            writtenRowCount.incrementAndGet();
            insertCount++;
        }
        // An empty batch sends no request and does not set the first-write flag.
        if(insertCount>0){
            // compareAndSet is true for exactly one caller, even across concurrent batches.
            boolean first = writted.compareAndSet(false, true);
            if(first && logger.isInfoEnabled()){
                logger.info("Writing datas to IndexName --> {}", indexName);
            }
            BulkResponse bulkResponse = restHighLevelClient.bulk(bulkRequest, RequestOptions.DEFAULT);
            boolean hasFailures = bulkResponse.hasFailures();
            if(hasFailures){
                // Boolean.valueOf is true only for "true" in any case, so any other value switches
                // to log-and-continue; an unset property throws.
                boolean bulkThrowable = Boolean.valueOf(System.getProperty("org.ralvenex.extension.elasticsearch.bulk.throwable","true"));
                if(bulkThrowable){
                    String failureMessage = bulkResponse.buildFailureMessage();
                    // Throwing leaves the whole batch in writtenRowCount, including items that
                    // succeeded.
                    throw new RuntimeException(failureMessage);
                }else{
                    Iterator<BulkItemResponse> bulkResponseIterator = bulkResponse.iterator();
                    while(bulkResponseIterator.hasNext()){
                        BulkItemResponse bulkItemResponse = bulkResponseIterator.next();
                        // Only failed items are logged and subtracted; successful ones in the same
                        // bulk stay counted.
                        if(bulkItemResponse.isFailed()){
                            if(logger.isWarnEnabled()){
                                logger.warn("Save data failure -> {}",bulkItemResponse.getFailureMessage());
                            }
                            writtenRowCount.decrementAndGet();
                            insertCount--;
                        }
                    }
                }
            }
        }
    }
    

    @Override
    public void configureForFilterOutcome(AnalysisJobBuilder ajb, FilterDescriptor<?, ?> descriptor, String categoryName) {

    }

    @Override
    public void configureForTransformedData(AnalysisJobBuilder ajb, TransformerDescriptor<?> descriptor) {

    }
}
