/*
 * Holds the datastore and the resolved target columns that the Elasticsearch writers share. It
 * gets the REST client from a datastore connection, resolves column names to Column objects and
 * checks whether an index exists. It also turns search hits into ResultEntity rows.
 */
package org.ralvenex.extension.elasticsearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.metamodel.elasticsearch.rest.ElasticSearchRestDataContext;
import org.apache.metamodel.schema.Column;
import org.ralvenex.connection.SchemaNavigator;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;
import org.ralvenex.extension.entity.ResultEntity;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.search.SearchHit;

public class BaseElasticSearchEngine {
	protected UpdateableDatastore datastore;
	/**
	 * Set by parseTargetColumns and read by position by the insert and update builders; null until
	 * that call.
	 */
	protected Column[] targetColumns;

	public BaseElasticSearchEngine(UpdateableDatastore datastore) {
		this.datastore = datastore;
	}

	/**
	 * 获得ES客户端
	 *
	 * @return
	 */
	public RestHighLevelClient getRestHighLevelClient() {
		RestHighLevelClient restHighLevelClient = null;
		// The client is taken from the data context of a connection that try-with-resources closes
		// before this method returns.
		try (UpdateableDatastoreConnection con = datastore.openConnection();){
			final ElasticSearchRestDataContext dataContext = (ElasticSearchRestDataContext) con.getDataContext();
			restHighLevelClient = dataContext.getElasticSearchClient();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return restHighLevelClient;
	}

	public Column[] parseTargetColumns(String schemaName, String tableName) {
		return this.parseTargetColumns(schemaName, tableName, ResultEntity.COLUMN_NAMES);
	}

	public Column[] parseTargetColumns(String schemaName, String tableName, String[] columns) {
		try (UpdateableDatastoreConnection con = datastore.openConnection();){
			final SchemaNavigator schemaNavigator = con.getSchemaNavigator();
			// convertToColumns leaves null for unresolved names. Every missing name is collected
			// so the message lists them all, for example [dataId, tags]. The field is already
			// assigned when this throws, and the catch below wraps the exception again.
			targetColumns = schemaNavigator.convertToColumns(schemaName, tableName, columns);
			final List<String> columnsNotFound = new ArrayList<>();
			for (int i = 0; i < targetColumns.length; i++) {
				if (targetColumns[i] == null) {
					columnsNotFound.add(columns[i]);
				}
			}

			if (!columnsNotFound.isEmpty()) {
				throw new IllegalArgumentException("Could not find column(s): " + columnsNotFound);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return targetColumns;
	}

	protected ResultEntity readEntity(SearchHit hit) {
		Map<String, Object> sourceMap = hit.getSourceAsMap();
		String id = hit.getId();
		// Source fields are read under the first five names in ResultEntity.COLUMN_NAMES. The
		// first four become "" when absent, tags stays null when absent, and the hit's _id becomes
		// the entity id.
		Object taskId = sourceMap.get(ResultEntity.COLUMN_NAMES[0]);
		Object tableName = sourceMap.get(ResultEntity.COLUMN_NAMES[1]);
		Object dataId = sourceMap.get(ResultEntity.COLUMN_NAMES[2]);
		Object dataJson = sourceMap.get(ResultEntity.COLUMN_NAMES[3]);
		Object tags = sourceMap.get(ResultEntity.COLUMN_NAMES[4]);

		return new ResultEntity(id, Optional.ofNullable(taskId).orElse("").toString(),
				Optional.ofNullable(tableName).orElse("").toString(), Optional.ofNullable(dataId).orElse("").toString(),
				Optional.ofNullable(dataJson).orElse("").toString(), tags);
	}

	public boolean exsits(RestHighLevelClient restHighLevelClient, String schemaName) {
		boolean exists = false;
		GetIndexRequest request = new GetIndexRequest(schemaName);
		try {
			exists = restHighLevelClient.indices().exists(request, RequestOptions.DEFAULT);
		} catch (IOException e) {
			// A failed request is not taken for a missing index.
			throw new RuntimeException(e);
		}

		return exists;
	}
}
