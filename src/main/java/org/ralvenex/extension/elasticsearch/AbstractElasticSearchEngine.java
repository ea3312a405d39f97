/*
 * Writes result rows to Elasticsearch. It can drop and recreate an index with a fixed mapping, or
 * merge several source indices into a new summary index. In a merge, summary creates the target
 * index, points the datastore at it and resolves targetColumns. mergeDatas then pages through each
 * source index, tallies SummaryDetailEntity objects and hands each page to saveDatas. saveDatas
 * inserts each row or, when updationable() is true, updates a matching row after mergeTagData. The
 * datastore and targetColumns fields from BaseElasticSearchEngine are shared state: both builders
 * read targetColumns, so parseTargetColumns must run before any insert or update.
 */
package org.ralvenex.extension.elasticsearch;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import org.apache.metamodel.BatchUpdateScript;
import org.apache.metamodel.UpdateCallback;
import org.apache.metamodel.UpdateableDataContext;
import org.apache.metamodel.elasticsearch.rest.ElasticSearchRestDataContext;
import org.apache.metamodel.insert.RowInsertionBuilder;
import org.apache.metamodel.update.RowUpdationBuilder;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.constants.TaskType;
import org.ralvenex.extension.entity.ResultEntity;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.CreateIndexResponse;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于ElasticSearch实现数据写入。
 *
 */
public abstract class AbstractElasticSearchEngine extends BaseElasticSearchEngine {
	private static final Logger logger = LoggerFactory.getLogger(AbstractElasticSearchEngine.class);

	public AbstractElasticSearchEngine(UpdateableDatastore datastore) {
		super(datastore);
	}

	/**
	 * 重建schema
	 *
	 * @param schemaName
	 */
	public void rebuildSchema(String schemaName, boolean mockData) {
		// The connection is closed by try-with-resources when the rebuild ends, and the client
		// taken from it is used only inside this block.
		try (UpdateableDatastoreConnection con = datastore.openConnection();){
			final ElasticSearchRestDataContext dataContext = (ElasticSearchRestDataContext) con.getDataContext();
			final RestHighLevelClient restHighLevelClient = dataContext.getElasticSearchClient();

			// Dropping an existing index first lets the create request below start from an empty
			// index with the current mapping; the server refuses to create an index whose name
			// already exists.
			this.removeSchema(restHighLevelClient, schemaName);
			// 创建字段结构
			CreateIndexResponse createIndexResponse = this.createIndex(restHighLevelClient, schemaName, 3, 1);
			boolean isAcknowledged = createIndexResponse.isAcknowledged();
			// A create that the server does not acknowledge becomes an unchecked exception
			// carrying the response text.
			if (!isAcknowledged) {
				throw new RuntimeException(createIndexResponse.toString());
			}

			// 插入并删除模拟数据
			if (mockData) {
				// One sample document is indexed and then deleted by the id the server returned,
				// so the index ends up empty but keeps the mapping set at creation.
				IndexResponse indexResponse = this.insertMockData(restHighLevelClient, schemaName);
				this.deleteMockData(restHighLevelClient, indexResponse, schemaName);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 删除schema，如果存在
	 * @param restHighLevelClient
	 * @param schemaName
	 */
	public void removeSchema(RestHighLevelClient restHighLevelClient, String schemaName) {
		// The delete is sent only when exsits reports the index, so a missing index is a no-op; an
		// IOException from either call surfaces as a RuntimeException.
		try {
			boolean exists = this.exsits(restHighLevelClient, schemaName);
			if (exists) {
				DeleteIndexRequest deleteIndexRequest = new DeleteIndexRequest(schemaName);
				restHighLevelClient.indices().delete(deleteIndexRequest, RequestOptions.DEFAULT);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 重建datastore
	 *
	 * @param schemaName
	 */
	public UpdateableDatastore rebuildDatastore(String schemaName) {
		try {
			// 重建数据源
			ElasticSearchDatastore elasticSearchDatastore = (ElasticSearchDatastore) datastore;
			// The new datastore gets schemaName in both the first and fourth constructor positions
			// and copies host, port, table definitions, credentials and SSL from the old one. It
			// replaces the shared field, so later openConnection calls in saveDatas and
			// getRestHighLevelClient use it.
			datastore = new ElasticSearchDatastore(schemaName, elasticSearchDatastore.getHostname(), elasticSearchDatastore.getPort(), schemaName,
					elasticSearchDatastore.getTableDefs(), elasticSearchDatastore.getUsername(), elasticSearchDatastore.getPassword(),
					elasticSearchDatastore.getSsl());

			return datastore;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called by updation before values are read; updation then writes oldResultEntity's values, so
	 * whatever this merges into oldResultEntity is what gets stored.
	 */
	protected abstract void mergeTagData(ResultEntity rowData, ResultEntity oldResultEntity);

	/**
	 * 更新
	 *
	 * @param callback
	 * @param rowData
	 * @param oldResultEntity
	 */
	protected void updation(UpdateCallback callback, ResultEntity rowData, ResultEntity oldResultEntity) {
		//合并新老标签数据
		mergeTagData(rowData, oldResultEntity);
		// The table of the first target column is the update target, so targetColumns must already
		// have been resolved.
		RowUpdationBuilder updationBuilder = callback.update(targetColumns[0].getTable());
		// Only the document whose _id equals the stored row's id is changed.
		updationBuilder.where("_id").eq(oldResultEntity.getId());
		final Object[] valueArray = oldResultEntity.toValueArray();

		// Values are paired with columns by position, so toValueArray must return them in the
		// order of the names used to resolve targetColumns, with at least as many entries.
		for (int i = 0; i < targetColumns.length; i++) {
			updationBuilder = updationBuilder.value(targetColumns[i], valueArray[i]);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Updationing: {}", Arrays.toString(valueArray));
		}
		updationBuilder.execute();
	}

	/**
	 * 保存
	 *
	 * @param callback
	 * @param rowData
	 */
	protected void insertInto(UpdateCallback callback, ResultEntity rowData) {
		// Uses the same positional column-to-value pairing as updation, but writes the row's own
		// values as a new document with no id condition.
		RowInsertionBuilder insertBuilder = callback.insertInto(targetColumns[0].getTable());
		final Object[] valueArray = rowData.toValueArray();
		for (int i = 0; i < targetColumns.length; i++) {
			insertBuilder = insertBuilder.value(targetColumns[i], valueArray[i]);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Inserting: {}", Arrays.toString(valueArray));
		}
		insertBuilder.execute();
	}

	public CreateIndexResponse createIndex(RestHighLevelClient restHighLevelClient, String schemaName, int numberOfShards, int numberOfReplicas)
			throws IOException {
		final CreateIndexRequest createIndexRequest = new CreateIndexRequest(schemaName);
		// Values below 1 are raised to 1; for example createIndex(client, "x", 0, 0) asks for 1
		// shard and 1 replica, so a replica count of 0 cannot be requested.
		numberOfShards = numberOfShards < 1 ? 1 : numberOfShards;
		numberOfReplicas = numberOfReplicas < 1 ? 1 : numberOfReplicas;
		createIndexRequest
				.settings(Settings.builder().put("index.number_of_shards", numberOfShards).put("index.number_of_replicas", numberOfReplicas));

		XContentBuilder mapping = this.mapping();
		createIndexRequest.mapping(mapping);
		return restHighLevelClient.indices().create(createIndexRequest, RequestOptions.DEFAULT);
	}

	/**
	 * taskId, tableName, dataId and dataJson are each mapped as text with a keyword sub-field that
	 * does not index values longer than 256 characters; tags is mapped as an object.
	 */
	protected XContentBuilder mapping() throws IOException {
		return XContentFactory.jsonBuilder()
				//开始构建
				.startObject()
				.startObject("properties")
					.startObject("taskId").field("type", "text").startObject("fields").startObject("keyword").field("type", "keyword")
					.field("ignore_above", 256).endObject().endObject().endObject()

					.startObject("tableName").field("type", "text").startObject("fields").startObject("keyword").field("type", "keyword")
					.field("ignore_above", 256).endObject().endObject().endObject()

					.startObject("dataId").field("type", "text").startObject("fields").startObject("keyword").field("type", "keyword")
					.field("ignore_above", 256).endObject().endObject().endObject()

					.startObject("dataJson").field("type", "text").startObject("fields").startObject("keyword").field("type", "keyword")
					.field("ignore_above", 256).endObject().endObject().endObject()

					.startObject("tags").field("type", "object").endObject()
				.endObject()
				.endObject();
	}

	/**
	 * 插入模拟数据
	 * @param restHighLevelClient
	 * @param schemaName
	 */
	protected IndexResponse insertMockData(RestHighLevelClient restHighLevelClient, String schemaName) throws JsonProcessingException, IOException {
		// No id is set, so the server assigns one; create(false) sends the request as a plain
		// index operation, and the returned response carries the id that deleteMockData needs.
		IndexRequest indexRequest = new IndexRequest(schemaName);

		Map<String, Object> data = Maps.newHashMap();
		data.put("taskId", "1");
		data.put("tableName", "tbl_demo");
		data.put("dataId", "1");
		data.put("dataJson","{'id_':'1','name_':'1'}");
		data.put("tags", Map.of("name_", Arrays.asList("err01")));

		ObjectMapper mapper = new ObjectMapper();
		indexRequest.source(mapper.writeValueAsString(data), XContentType.JSON);
		indexRequest.create(false);
		return restHighLevelClient.index(indexRequest, RequestOptions.DEFAULT);
	}

	/**
	 * 删除模拟数据
	 * @param restHighLevelClient
	 * @param indexResponse
	 * @param schemaName
	 * @throws IOException
	 */
	protected void deleteMockData(RestHighLevelClient restHighLevelClient, IndexResponse indexResponse, String schemaName) throws IOException {
		// The document is addressed by index name and the id from indexResponse, so exactly the
		// sample written by insertMockData is removed.
		DeleteRequest deleteRequest = new DeleteRequest();
		deleteRequest.index(schemaName);
		deleteRequest.id(indexResponse.getId());
		restHighLevelClient.delete(deleteRequest, RequestOptions.DEFAULT);
	}

	/**
	 * 归档合并
	 *
	 * @param schemaName
	 * @param schemaNames
	 */
	public SummaryEntity summary(String schemaName, String[] schemaNames, int bufferSize, boolean deletable) {
		// The client comes from the datastore as it is before this summary call repoints it at the
		// new index.
		return this.summary(this.getRestHighLevelClient(), schemaName, schemaNames, bufferSize, deletable);
	}

	/**
	 * Labels the SummaryEntity and decides whether mergeDatas combines field lists (only for
	 * TaskType.TABLE).
	 */
	protected abstract TaskType getTaskType();

	/**
	 * 归档合并
	 *
	 * @param restHighLevelClient
	 * @param schemaName
	 * @param schemaNames
	 * @param bufferSize
	 */
	public SummaryEntity summary(RestHighLevelClient restHighLevelClient, String schemaName, String[] schemaNames, int bufferSize, boolean deletable) {
		try {
			// 创建字段结构
			boolean exists = this.exsits(restHighLevelClient, schemaName);
			if (exists) {
				throw new RuntimeException("The index of " + schemaName + " is exsits.");
			}
			// Order matters: the index is created, then the datastore is repointed at it, then
			// targetColumns are resolved from its _doc table, so saveDatas writes into the new
			// index.
			this.createIndex(restHighLevelClient, schemaName, 3, 1);
			this.rebuildDatastore(schemaName);
			this.parseTargetColumns(schemaName, "_doc");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		SummaryEntity summaryEntity = new SummaryEntity(getTaskType(), schemaName);
		// Source indices are merged in array order into the same SummaryEntity; an empty array
		// leaves an empty target index and a summary with no details.
		for (String currentSchemaName : schemaNames) {
			this.mergeDatas(summaryEntity, restHighLevelClient, schemaName, bufferSize, currentSchemaName, deletable);
		}

		return summaryEntity;
	}

	private void mergeDatas(SummaryEntity summaryEntity, RestHighLevelClient restHighLevelClient, String schemaName, int bufferSize, String currentSchemaName, boolean deletable) {
		CountRequest countRequest = new CountRequest();
		countRequest.indices(currentSchemaName);
		long total = 0;
		try {
			// The hit count is read up front and fixes how many pages are fetched, and it is also
			// the total passed into each detail.
			CountResponse countResponse = restHighLevelClient.count(countRequest, RequestOptions.DEFAULT);
			total = countResponse.getCount();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		int startIndex = 0;
		// The page count is total divided by bufferSize, rounded up. For example, total 25 with
		// bufferSize 10 gives 2 + 1 = 3 pages, and total 0 gives 0 pages, so no search is sent. A
		// bufferSize of 0 makes the division throw ArithmeticException.
		int page = (int) (total / bufferSize + (total % bufferSize > 0 ? 1 : 0));
		int currentPage = 0;
		// Pages after the first are read through a scroll, as offsets past the server's result window
		// of 10000 hits are refused.
		String scrollId = null;
		// Each request renews the scroll context for one minute, so fetching and saving one page
		// must finish within that time.
		TimeValue keepAlive = TimeValue.timeValueMinutes(1);
		while (currentPage < page) {
			SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
			sourceBuilder.from(startIndex);
			sourceBuilder.size(bufferSize);

			SearchRequest searchRequest = new SearchRequest(currentSchemaName);
			searchRequest.source(sourceBuilder);
			searchRequest.scroll(keepAlive);
			try {
				// The first page is a plain search that opens the scroll; later pages continue it,
				// and each response's scroll id replaces the previous one.
				SearchResponse searchResponse = Objects.isNull(scrollId) ? restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT)
						: restHighLevelClient.scroll(new SearchScrollRequest(scrollId).scroll(keepAlive), RequestOptions.DEFAULT);
				scrollId = searchResponse.getScrollId();
				SearchHits hits = searchResponse.getHits();
				SearchHit[] searchHits = hits.getHits();

				final List<ResultEntity> currentDatas = Lists.newArrayList();
				for (SearchHit hit : searchHits) {
					final ResultEntity resultEntity = this.readEntity(hit);
					currentDatas.add(resultEntity);

					// The summary keeps the task id of the last hit read.
					summaryEntity.setTaskId(resultEntity.getTaskId());
					Object tags = resultEntity.getTags();
					// 只取第一个标签及其第一条规则
					final Map<String, Map<String, Map<String, Object>>> tagMap = (Map<String, Map<String, Map<String, Object>>>) tags;
					final Entry<String, Map<String, Map<String, Object>>> tagEntry = tagMap.entrySet().stream().findFirst().get();
					final String tag = tagEntry.getKey();
					final Entry<String, Map<String, Object>> ruleEntry = tagEntry.getValue().entrySet().stream().findFirst().get();
					final String ruleId = ruleEntry.getKey();
					final Float weighting = Float.valueOf(ruleEntry.getValue().get("weighting").toString());
					final SummaryDetailEntity summaryDetailEntity = new SummaryDetailEntity(resultEntity.getTableName(), ruleId, weighting, SupportedComponents.tag(tag), 0L, total, null);
					// Field lists are combined only for table tasks, on every page.
					if (TaskType.TABLE.equals(this.getTaskType())) {
						List<String> fields = (List<String>) ruleEntry.getValue().get("fields");
						// Only the rule's first field decides whether an existing detail already
						// covers it.
						String field = fields.get(0);
						boolean match = false;
						// Matching uses SummaryDetailEntity.equals. If an equal detail lacks the
						// field, a new detail is added with this rule's fields, the existing
						// fields and the existing error count plus total. If it already lists the
						// field, nothing is added.
						for (SummaryDetailEntity existingDetail : summaryEntity.getDetails()) {
							if (existingDetail.equals(summaryDetailEntity)) {
								match = true;
								if (!existingDetail.getFields().contains(field)) {
									fields.addAll(existingDetail.getFields());
									summaryDetailEntity.setErrorCount(existingDetail.getErrorCount() + total);
									summaryDetailEntity.setFields(fields);
									summaryEntity.addDetail(summaryDetailEntity);
								}
							}
						}

						// With no equal detail yet, this one is added with the rule's own fields.
						if (!match) {
							summaryDetailEntity.setFields(fields);
							summaryEntity.addDetail(summaryDetailEntity);
						}
					} else {
						// Other task types add one detail per hit, with no field merging.
						summaryEntity.addDetail(summaryDetailEntity);
					}
				}

				// Each page is saved before the next is fetched, so at most bufferSize entities
				// are held at once.
				this.saveDatas(restHighLevelClient, schemaName, currentDatas);

				startIndex += bufferSize;
				currentPage++;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		// The scroll context is released after the last page; no scroll id exists when total was
		// 0.
		if (Objects.nonNull(scrollId)) {
			ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
			clearScrollRequest.addScrollId(scrollId);
			try {
				restHighLevelClient.clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		// The source index is dropped only after all its pages were saved and its scroll cleared.
		if (deletable) {
			this.removeSchema(restHighLevelClient, currentSchemaName);
		}
	}

	/**
	 * 批量保存
	 * @param restHighLevelClient
	 * @param schemaName
	 * @param buffer
	 */
	private void saveDatas(final RestHighLevelClient restHighLevelClient, String schemaName, final Iterable<ResultEntity> buffer) {
		if (logger.isDebugEnabled()) {
			logger.debug("Inserting into columns: {}", Arrays.toString(targetColumns));
		}
		// All rows of a page go through one BatchUpdateScript on a fresh connection from the
		// current datastore, which summary has pointed at the target index.
		try (UpdateableDatastoreConnection con = datastore.openConnection();){
			UpdateableDataContext dc = con.getUpdateableDataContext();
			dc.executeUpdate((BatchUpdateScript) callback -> {
				for (ResultEntity rowData : buffer) {
					// With merging on, each row first searches schemaName with a query built from
					// that row. The first hit, if any, is read back and updated; otherwise the row
					// is inserted.
					if (this.updationable()) {
						//获得queryBuilder
						SearchSourceBuilder sourceBuilder = ElasticSearchQueryBuilder.createFirstQueryBuilderByTaskIdTableNameDataId(rowData, true);

						SearchRequest searchRequest = new SearchRequest(schemaName);
						searchRequest.source(sourceBuilder);

						//判断数据是否存在
						ResultEntity oldResultEntity = null;
						try {
							SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
							SearchHits hits = searchResponse.getHits();
							SearchHit[] searchHits = hits.getHits();
							if (searchHits != null && searchHits.length > 0) {
								SearchHit hit = searchHits[0];
								oldResultEntity = this.readEntity(hit);
							}
						} catch (IOException e) {
							throw new RuntimeException(e);
						}

						//存在则更新，否则新增
						if (oldResultEntity != null) {
							this.updation(callback, rowData, oldResultEntity);
						} else {
							this.insertInto(callback, rowData);
						}
					} else {
						// With merging off, every row is inserted as a new document.
						this.insertInto(callback, rowData);
					}
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 是否合并数据
	 * @return
	 */
	protected abstract boolean updationable();
}
