/*
 * Creates the Elasticsearch indices for one batch of summary-detail entries, taking the task type
 * and index name from the first entry only. For TABLE tasks the summary index name is the given
 * name with its last seven characters dropped, and both that index and the given one are created
 * through the table engine. Other task types create only the given name through the SQL engine. An
 * index found before creation aborts the call, but an "already exists" status error raised by the
 * create request itself is only logged.
 */
package org.ralvenex.extension.jdasync.function;

import com.lc.extension.jdasync.entity.DefaultEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.constants.TaskType;
import org.ralvenex.extension.elasticsearch.AbstractElasticSearchEngine;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngine;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngineForSql;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngineForTable;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.client.indices.CreateIndexResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateIndexWorkerFunction implements
	Function<DefaultEntity<List<SummaryDetailEntity>, Void>, Void> {
    private static final Logger logger = LoggerFactory.getLogger(CreateIndexWorkerFunction.class);

    /**
     * Must be an UpdateableDatastore, because apply casts it when building either engine.
     */
    private Datastore esDatastore;

    public CreateIndexWorkerFunction(Datastore esDatastore) {
	this.esDatastore = esDatastore;
    }

    @Override
    public Void apply(DefaultEntity<List<SummaryDetailEntity>, Void> summaryDetailPojo) {
	// An empty list makes get(0) throw IndexOutOfBoundsException; entries after the first only
	// feed the tag mappings.
	List<SummaryDetailEntity> summaryDetailEntities = summaryDetailPojo.getInput();

	TaskType taskType = summaryDetailEntities.get(0).getTaskType();
	String indexName = summaryDetailEntities.get(0).getIndexName();

	String summaryIndexName = indexName;
	AbstractElasticSearchEngine elasticSearchEngine = null;
	if (TaskType.TABLE.equals(taskType)) {
	    // Only the length of "_detail" is used, so the last seven characters are dropped whatever
	    // they are: "orders_detail" (13) gives endIndex 6 and "orders". Names under seven
	    // characters throw StringIndexOutOfBoundsException.
	    int endIndex = summaryIndexName.length() - "_detail".length();
	    summaryIndexName = summaryIndexName.substring(0, endIndex);
	    elasticSearchEngine = new ElasticSearchEngineForTable((UpdateableDatastore) esDatastore);
	} else {
	    elasticSearchEngine = new ElasticSearchEngineForSql((UpdateableDatastore) esDatastore);
	}
	if (logger.isDebugEnabled()) {
	    logger.debug("IndexNames --> {},{}",
		    summaryIndexName, summaryDetailEntities.toArray(new Object[0]));
	}
	// Only the summary name is checked here; if it exists, nothing is created and the caller gets
	// a RuntimeException.
	boolean exists = ElasticSearchEngine.exsits(elasticSearchEngine.getRestHighLevelClient(),
		summaryIndexName);
	if (exists) {
	    throw new RuntimeException("The index of " + summaryIndexName + " is exsits.");
	}
	/*
	 * 1.Create Summary Index.
	 */
	Map<String, Object> tagsMappings = elasticSearchEngine.createTagsMappings(
		summaryDetailEntities);
	try {
	    if (logger.isInfoEnabled()) {
		logger.info("Creating IndexName --> {}", summaryIndexName);
	    }
	    // Create Index
	    CreateIndexResponse createSummaryIndexResponse = elasticSearchEngine.createIndex(
		    elasticSearchEngine.getRestHighLevelClient(), summaryIndexName, tagsMappings);
	    // Both the cluster acknowledgement and the shard acknowledgement are required, otherwise
	    // the call fails before the detail index is attempted.
	    if (!createSummaryIndexResponse.isAcknowledged() || !createSummaryIndexResponse.isShardsAcknowledged()) {
		throw new RuntimeException(
			"Create Index['" + summaryIndexName + "'] Failed." + createSummaryIndexResponse.toString());
	    }
	} catch (ElasticsearchStatusException e) {
	    String errMsg = e.getMessage();
	    // Only a status error whose message has both markers is downgraded to a warning, and
	    // processing then continues to the detail index; any other status error propagates
	    // unchanged.
	    if (errMsg.contains("resource_already_exists_exception") && errMsg.contains("reason=index")) {
		if (logger.isWarnEnabled()) {
		    logger.warn("IndexName --> {} - {}", summaryIndexName, errMsg);
		}
	    } else {
		throw e;
	    }
	} catch (IOException e) {
	    // Function.apply declares no checked exceptions, so transport failures are wrapped.
	    throw new RuntimeException(e);
	}
	/*
	 * 2.Create Detail Index when task type is 'TABLE'
	 */
	try {
	    // The detail index reuses the summary's tag mappings; for non-TABLE tasks this block does
	    // nothing.
	    if (TaskType.TABLE.equals(taskType)) {
		if (logger.isInfoEnabled()) {
		    logger.info("Creating IndexName --> {}", indexName);
		}
		// Create Index
		CreateIndexResponse createIndexResponse = elasticSearchEngine.createIndex(
			elasticSearchEngine.getRestHighLevelClient(), indexName, tagsMappings);
		if (!createIndexResponse.isAcknowledged() || !createIndexResponse.isShardsAcknowledged()) {
		    throw new RuntimeException(
			    "Create Index['" + indexName + "'] Failed." + createIndexResponse.toString());
		}
	    }
	} catch (ElasticsearchStatusException e) {
	    String errMsg = e.getMessage();
	    if (errMsg.contains("resource_already_exists_exception") && errMsg.contains("reason=index")) {
		if (logger.isWarnEnabled()) {
		    logger.warn("IndexName --> {} - {}", indexName, errMsg);
		}
	    } else {
		throw e;
	    }
	} catch (IOException e) {
	    throw new RuntimeException(e);
	}

	return null;
    }

}
