/*
 * Runs the table summary step for one async task and returns its result. It builds an
 * ElasticSearchEngineForTable over the task's datastore and calls summary with the index names,
 * buffer size and deletable flag. It then overwrites each returned detail's total count from the
 * input's per-table map before returning the SummaryEntity.
 */
package org.ralvenex.extension.jdasync.function;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.extension.jdasync.entity.DefaultEntity;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngineForTable;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.jdasync.entity.TableSummaryWorkerEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableSummaryWorkerFunction implements Function<DefaultEntity<TableSummaryWorkerEntity,SummaryEntity>,SummaryEntity> {

    private static final Logger logger = LoggerFactory.getLogger(TableSummaryWorkerFunction.class);
    @Override
    public SummaryEntity apply(DefaultEntity<TableSummaryWorkerEntity,SummaryEntity> entity) {
        TableSummaryWorkerEntity summaryWorkerEntity = entity.getInput();
        Integer bufferSize = summaryWorkerEntity.getBufferSize();
        Boolean deletable = summaryWorkerEntity.getDeletable();
        Datastore esDatastore = summaryWorkerEntity.getEsDatastore();
        String indexName = summaryWorkerEntity.getIndexName();
        List<String> indexNames = summaryWorkerEntity.getIndexNames();
        if (logger.isDebugEnabled())
            logger.debug("IndexNames --> {},{}", indexName, indexNames.toArray(new Object[0]));
        // The cast requires an UpdateableDatastore; any other Datastore fails here.
        ElasticSearchEngineForTable elasticSearchEngine = new ElasticSearchEngineForTable((UpdateableDatastore) esDatastore);
        SummaryEntity summaryEntity = elasticSearchEngine.summary(indexName
                , indexNames.toArray(new String[0])
                , bufferSize
                , deletable);

        Map<String, Long> tableTotalCountMap = summaryWorkerEntity.getTableTotalCountMap();

        List<SummaryDetailEntity> details = summaryEntity.getDetails();
        // Every detail's total count is replaced, not added to, and a table missing from the map
        // gets 0: a detail for table orders with map {customers=10} ends with 0. The map must be
        // non-null whenever there is a detail.
        for (SummaryDetailEntity detail : details) {
            detail.setTotalCount(tableTotalCountMap.getOrDefault(detail.getTableName(), 0L));
        }

        // Logging is guarded so that JSON conversion happens only at debug level, and a conversion
        // failure is printed without stopping the return.
        if (logger.isDebugEnabled()) {
            try {
                logger.debug("SummaryEntity\uFF1A{}",new ObjectMapper().writeValueAsString(summaryEntity));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return summaryEntity;
    }
}
