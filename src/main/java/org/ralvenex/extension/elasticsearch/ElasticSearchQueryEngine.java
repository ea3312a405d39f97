/*
 * Runs paged Elasticsearch searches over stored ResultEntity documents and converts each hit with
 * the inherited readEntity. Every query comes in two overloads: one takes a client, and the other
 * uses the client from getRestHighLevelClient. The client-taking form either builds its search
 * source through ElasticSearchQueryBuilder with keyword matching on, or takes a prepared one. It
 * sends a synchronous search to the named index with default request options and returns the
 * converted hits in response order. An IOException from the search is rethrown unchecked.
 */
package org.ralvenex.extension.elasticsearch;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.entity.ResultEntity;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticSearchQueryEngine
        extends BaseElasticSearchEngine {
    private static final Logger logger = LoggerFactory.getLogger(ElasticSearchQueryEngine.class);

    public ElasticSearchQueryEngine(final UpdateableDatastore datastore) {
        super(datastore);
    }

    /**
     * Tags arrive as varargs, so calling with no tags passes an empty array, which matches every
     * tag state. Passing null explicitly turns the tag filter off.
     */
    public List<ResultEntity> queryByTagsForTable(final String indexName, final int startIndex, final int bufferSize,
                                                  final String taskId,
                                                  final String tableName, final String... tags) {
        return this.queryByTagsForTable(getRestHighLevelClient(), indexName, startIndex, bufferSize, taskId, tableName,
                tags);
    }

    public List<ResultEntity> queryByTagsForTable(final RestHighLevelClient restHighLevelClient,
                                                  final String indexName,
                                                  final int startIndex,
                                                  final int bufferSize,
                                                  final String taskId,
                                                  final String tableName, final String... tags) {
        // The guard means the argument array is formatted only when debug logging is on.
        if (logger.isDebugEnabled()) {
            logger.debug("indexName={}, startIndex={}, bufferSize={}, taskId={}, tableName={}, tags={}", indexName,
                    startIndex, bufferSize, taskId, tableName, tags);
        }
        // The true flag makes the task and table terms match the .keyword subfields.
        final SearchSourceBuilder sourceBuilder = ElasticSearchQueryBuilder.createQueryBuilderByTable(startIndex,
                bufferSize, taskId, tableName, tags, true);
        final SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.source(sourceBuilder);
        try {
            // Blocks until Elasticsearch answers. The result holds at most bufferSize entities and
            // is empty when nothing matches, so callers can stop paging when a page comes back
            // shorter than bufferSize.
            final SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
            final SearchHits hits = searchResponse.getHits();
            final SearchHit[] searchHits = hits.getHits();
            final List<ResultEntity> currentDatas = Lists.newArrayList();
            // Hits are converted and added in the order the response lists them.
            for (SearchHit hit : searchHits) {
                currentDatas.add(readEntity(hit));
            }
            return currentDatas;

        } catch (IOException e) {
            // Wrapping the IOException lets the method declare no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each pair filters on tags.<left>.<right>; when several pairs are given, any one of them is
     * enough to match.
     */
    public List<ResultEntity> queryByTagRulesForTable(final String indexName, final int startIndex,
                                                      final int bufferSize,
                                                      final String taskId,
                                                      final String tableName,
                                                      final Pair<String, String>... tagRuleIds) {
        return this.queryByTagRulesForTable(getRestHighLevelClient(), indexName, startIndex, bufferSize, taskId,
                tableName, tagRuleIds);
    }

    public List<ResultEntity> queryByTagRulesForTable(final RestHighLevelClient restHighLevelClient,
                                                      final String indexName,
                                                      final int startIndex,
                                                      final int bufferSize,
                                                      final String taskId,
                                                      final String tableName,
                                                      final Pair<String, String>... tagRuleIds) {
        if (logger.isDebugEnabled()) {
            logger.debug("indexName={}, startIndex={}, bufferSize={}, taskId={}, tableName={}, tagRuleIds={}", indexName,
                    startIndex, bufferSize, taskId,
                    tableName, tagRuleIds);
        }
        // Resolves to the Pair overload of createQueryBuilderByTable, so when pairs are given,
        // each hit carries at least one of the tag and rule pairs.
        final SearchSourceBuilder sourceBuilder = ElasticSearchQueryBuilder.createQueryBuilderByTable(startIndex,
                bufferSize, taskId,
                tableName, tagRuleIds, true);
        final SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.source(sourceBuilder);
        try {
            final SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
            final SearchHits hits = searchResponse.getHits();
            final SearchHit[] searchHits = hits.getHits();
            final List<ResultEntity> currentDatas = Lists.newArrayList();
            for (SearchHit hit : searchHits) {
                currentDatas.add(readEntity(hit));
            }
            return currentDatas;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Searches across all tables of a task for documents that carry the given tag.
     */
    public List<ResultEntity> queryForSql(final String indexName, final int startIndex, final int bufferSize,
                                          final String taskId, final String tag) {
        return this.queryForSql(getRestHighLevelClient(), indexName, startIndex, bufferSize, taskId, tag);
    }

    public List<ResultEntity> queryForSql(final RestHighLevelClient restHighLevelClient, final String indexName,
                                          final int startIndex, final int bufferSize,
                                          final String taskId,
                                          final String tag) {
        if (logger.isDebugEnabled()) {
            logger.debug("indexName={}, startIndex={}, bufferSize={}, taskId={}, tag={}", indexName,
                    startIndex, bufferSize, taskId,
                    tag);
        }
        // No table name is passed, so hits from every table of taskId come back, page by page.
        final SearchSourceBuilder sourceBuilder = ElasticSearchQueryBuilder.createQueryBuilderBySql(startIndex,
                bufferSize, taskId,
                tag, true);
        final SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.source(sourceBuilder);
        try {
            final SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
            final SearchHits hits = searchResponse.getHits();
            final SearchHit[] searchHits = hits.getHits();
            final List<ResultEntity> currentDatas = Lists.newArrayList();
            for (SearchHit hit : searchHits) {
                currentDatas.add(readEntity(hit));
            }
            return currentDatas;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs a caller-built source unchanged, so keyword use, from and size are whatever the caller
     * set.
     */
    public List<ResultEntity> query(final String indexName, final SearchSourceBuilder sourceBuilder) {
        return this.query(getRestHighLevelClient(), indexName, sourceBuilder);
    }

    public List<ResultEntity> query(final RestHighLevelClient restHighLevelClient, final String indexName,
                                    final SearchSourceBuilder sourceBuilder) {
        if (logger.isDebugEnabled()) {
            // toString serializes the whole query, so it runs only when debug output is enabled.
            logger.debug("sourceBuilder -> {}", sourceBuilder.toString());
        }
        final SearchRequest searchRequest = new SearchRequest(indexName);
        searchRequest.source(sourceBuilder);
        try {
            // As in the other queries, the result holds only the hits of the page the source's
            // from and size select.
            final SearchResponse searchResponse = restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT);
            final SearchHits hits = searchResponse.getHits();
            final SearchHit[] searchHits = hits.getHits();
            final List<ResultEntity> currentDatas = Lists.newArrayList();
            for (SearchHit hit : searchHits) {
                currentDatas.add(readEntity(hit));
            }
            return currentDatas;

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
