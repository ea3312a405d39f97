/*
 * Runs the SQL summary step for one async task. It reads the settings from the task's input,
 * builds an ElasticSearchEngineForSql over the datastore, and calls summary with the index names,
 * buffer size and deletable flag. The summary result is not used and the function always returns
 * null; the input's SummaryEntity is only logged.
 */
package org.ralvenex.extension.jdasync.function;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.extension.jdasync.entity.DefaultEntity;

import java.util.List;
import java.util.function.Function;

import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngineForSql;
import org.ralvenex.extension.jdasync.entity.SqlSummaryWorkerEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlSummaryWorkerFunction implements Function<DefaultEntity<SqlSummaryWorkerEntity,Void>,Void> {

    private static final Logger logger = LoggerFactory.getLogger(SqlSummaryWorkerFunction.class);
    @Override
    public Void apply(DefaultEntity<SqlSummaryWorkerEntity,Void> entity) {
        SqlSummaryWorkerEntity summaryWorkerEntity = entity.getInput();
        Integer bufferSize = summaryWorkerEntity.getBufferSize();
        Boolean deletable = summaryWorkerEntity.getDeletable();
        Datastore esDatastore = summaryWorkerEntity.getEsDatastore();
        String indexName = summaryWorkerEntity.getIndexName();
        List<String> indexNames = summaryWorkerEntity.getIndexNames();
        if (logger.isDebugEnabled())
            logger.debug("IndexNames --> {},{}", indexName, indexNames.toArray(new Object[0]));
        // The cast requires an UpdateableDatastore.
        ElasticSearchEngineForSql elasticSearchWriter = new ElasticSearchEngineForSql((UpdateableDatastore) esDatastore);
        elasticSearchWriter.summary(indexName
                , indexNames.toArray(new String[0])
                , bufferSize
                , deletable);
        // JSON conversion runs only when debug logging is on, and a conversion failure is printed
        // instead of thrown, so the step still completes.
        if (logger.isDebugEnabled()) {
            try {
                logger.debug("SummaryEntity\uFF1A{}",new ObjectMapper().writeValueAsString(summaryWorkerEntity.getSummaryEntity()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
