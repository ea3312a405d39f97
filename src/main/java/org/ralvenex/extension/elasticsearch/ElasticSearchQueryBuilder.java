/*
 * Builds Elasticsearch search sources that select stored ResultEntity documents by task, table,
 * data id and tag presence. Each public factory creates a bool query and lets a private term
 * helper add the required clauses. It then sets from and size on a SearchSourceBuilder for paging.
 * Equality clauses are term queries on ResultEntity.COLUMN_NAMES entries, and tag filters are
 * exists queries on fields under tags. The keyword flag appends .keyword to each term field name,
 * so matching runs on the exact, unanalyzed subfield.
 */
package org.ralvenex.extension.elasticsearch;

import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;
import org.ralvenex.extension.entity.ResultEntity;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.ExistsQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;

public class ElasticSearchQueryBuilder {

    /**
     * Matches COLUMN_NAMES[0], [1] and [2] against the entity's task id, table name and data id.
     * Because from is 0 and size is 1, it returns at most the first hit.
     */
    public static SearchSourceBuilder createFirstQueryBuilderByTaskIdTableNameDataId(final ResultEntity rowData,
                                                                                     final boolean keyword) {
        final SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        final BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        termByTaskIdTableNameDataId(rowData, keyword, queryBuilder);
        sourceBuilder.query(queryBuilder);
        sourceBuilder.from(0);
        sourceBuilder.size(1);
        return sourceBuilder;
    }

    private static void termByTaskIdTableNameDataId(final ResultEntity rowData, final boolean keyword,
                                                    final BoolQueryBuilder queryBuilder) {
        // All three clauses are must, so a document needs all three values at once. With keyword
        // true, the first field name becomes COLUMN_NAMES[0] followed by .keyword.
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[0] + (keyword ? ".keyword" : ""), rowData.getTaskId()));
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[1] + (keyword ? ".keyword" : ""), rowData.getTableName()));
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[2] + (keyword ? ".keyword" : ""), rowData.getDataId()));
    }

    /**
     * startIndex is the hit offset and bufferSize is the page length. To page through results,
     * call again with startIndex raised by bufferSize, for example 0, 100 and 200 for pages of
     * 100.
     */
    public static SearchSourceBuilder createQueryBuilderByTable(final int startIndex, final int bufferSize,
                                                                final String taskId,
                                                                final String tableName,
                                                                final String[] tags, final boolean keyword) {
        final SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        final BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        termByTable(startIndex, bufferSize, taskId, tableName, tags, keyword, queryBuilder);
        sourceBuilder.query(queryBuilder);
        sourceBuilder.from(startIndex);
        sourceBuilder.size(bufferSize);
        return sourceBuilder;
    }

    /**
     * Adds the task, table and tag clauses to a query owned by the caller without touching from or
     * size, for callers that build their own search source.
     */
    public static void termByTable(final String taskId, final String tableName, final String[] tags,
                                   final boolean keyword, final BoolQueryBuilder queryBuilder) {
        termByTable(0, 0, taskId, tableName, tags, keyword, queryBuilder);
    }

    private static void termByTable(final int startIndex, final int bufferSize, final String taskId,
                                    final String tableName, final String[] tags, final boolean keyword,
                                    final BoolQueryBuilder queryBuilder) {
        // Task and table are exact term matches, and both are required together.
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[0] + (keyword ? ".keyword" : ""), taskId));
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[1] + (keyword ? ".keyword" : ""), tableName));

        // A null tags array adds no tag filter at all. Otherwise the should clauses sit in a
        // nested bool that is itself a must, so at least one named tag field has to exist. For
        // example, tags {"a","b"} accept documents with tags.a or tags.b. An empty array adds an
        // empty bool, which Elasticsearch treats as matching every document.
        if (Objects.nonNull(tags)) {
            final BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
            for (String tag : tags) {
                final ExistsQueryBuilder existsQueryBuilder = QueryBuilders.existsQuery("tags." + tag);
                boolBuilder.should(existsQueryBuilder);
            }
            queryBuilder.must(boolBuilder);
        }
    }

    /**
     * Pages the same way as the tag overload, but each filter names a tag and a rule together.
     */
    public static SearchSourceBuilder createQueryBuilderByTable(final int startIndex, final int bufferSize,
                                                                final String taskId,
                                                                final String tableName,
                                                                final Pair<String, String>[] tagRuleIds,
                                                                final boolean keyword) {
        final SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        final BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        termByTable(startIndex, bufferSize, taskId, tableName, tagRuleIds, keyword, queryBuilder);
        sourceBuilder.query(queryBuilder);
        sourceBuilder.from(startIndex);
        sourceBuilder.size(bufferSize);
        return sourceBuilder;
    }

    private static void termByTable(final int startIndex, final int bufferSize, final String taskId,
                                    final String tableName, final Pair<String, String>[] tagRuleIds,
                                    final boolean keyword,
                                    final BoolQueryBuilder queryBuilder) {
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[0] + (keyword ? ".keyword" : ""), taskId));
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[1] + (keyword ? ".keyword" : ""), tableName));

        if (Objects.nonNull(tagRuleIds)) {
            final BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
            for (Pair<String, String> tagRuleId : tagRuleIds) {
                // A pair (vip, r1) becomes an exists query on tags.vip.r1, so only documents with
                // that rule under that tag match. As with plain tags, any one pair is enough.
                final ExistsQueryBuilder existsQueryBuilder = QueryBuilders.existsQuery(
                        "tags." + tagRuleId.getLeft() + "." + tagRuleId.getRight());
                boolBuilder.should(existsQueryBuilder);
            }
            queryBuilder.must(boolBuilder);
        }
    }

    /**
     * Unlike the table queries, this one has no table clause, so it spans every table of the task.
     */
    public static SearchSourceBuilder createQueryBuilderBySql(final int startIndex, final int bufferSize,
                                                              final String taskId,
                                                              final String tag, final boolean keyword) {
        final SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        final BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        termBySql(startIndex, bufferSize, taskId, tag, keyword, queryBuilder);
        sourceBuilder.query(queryBuilder);
        sourceBuilder.from(startIndex);
        sourceBuilder.size(bufferSize);
        return sourceBuilder;
    }

    private static void termBySql(final int startIndex, final int bufferSize, final String taskId, final String tag,
                                  final boolean keyword, final BoolQueryBuilder queryBuilder) {
        queryBuilder.must(QueryBuilders.termQuery(
                ResultEntity.COLUMN_NAMES[0] + (keyword ? ".keyword" : ""), taskId));
        // A single should clause wrapped in must makes the tag field effectively required: a
        // document matches only if tags.<tag> exists.
        final BoolQueryBuilder boolBuilder = QueryBuilders.boolQuery();
        final ExistsQueryBuilder existsQueryBuilder = QueryBuilders.existsQuery("tags." + tag);
        boolBuilder.should(existsQueryBuilder);
        queryBuilder.must(boolBuilder);
    }

}
