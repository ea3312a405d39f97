/*
 * Runnable that saves one batch of bucket entries through AbstractElasticSearchEngine.saveDatas,
 * passing the client, schema name, tag maps and detail index name captured by the constructor. run
 * is meant to be called once: its finally block clears most of the references, so a later call
 * would hit a null engine.
 */
package org.ralvenex.extension.thread;

import java.util.List;
import java.util.Map;

import org.ralvenex.extension.elasticsearch.AbstractElasticSearchEngine;
import org.ralvenex.extension.entity.BucketEntry;
import org.elasticsearch.client.RestHighLevelClient;

/**
 * 保存bucket内容
 *
 */
public class SummaryRunnable implements Runnable {

    private AbstractElasticSearchEngine elasticSearchEngine;
    private RestHighLevelClient restHighLevelClient;
    private String schemaName;
    private Map<String, Map<String, Map<String, Object>>> mergeTagsMap;
    private Map<String, String> fromRuleIdTagMap;
    private String detailIndexName;
    private List<BucketEntry> bucketEntrys;

    public SummaryRunnable(AbstractElasticSearchEngine elasticSearchEngine, RestHighLevelClient restHighLevelClient,
            String schemaName, Map<String, Map<String, Map<String, Object>>> mergeTagsMap,
            Map<String, String> fromRuleIdTagMap, String detailIndexName, List<BucketEntry> bucketEntrys) {
        this.elasticSearchEngine = elasticSearchEngine;
        this.restHighLevelClient = restHighLevelClient;
        this.schemaName = schemaName;
        this.mergeTagsMap = mergeTagsMap;
        this.fromRuleIdTagMap = fromRuleIdTagMap;
        this.detailIndexName = detailIndexName;
        this.bucketEntrys = bucketEntrys;
    }

    @Override
    public void run() {
        try {
            elasticSearchEngine.saveDatas(restHighLevelClient, schemaName, mergeTagsMap, fromRuleIdTagMap,
                    detailIndexName, bucketEntrys);
        } catch (Exception e) {
            // saveDatas may throw checked exceptions, which run cannot declare; wrapped this way,
            // under ExecutorService.submit the failure reaches the Future as the cause of an
            // ExecutionException.
            throw new RuntimeException(e);
        } finally {
            // Cleared after the save so the batch data can be garbage-collected while the executor
            // or a caller still holds this runnable.
            elasticSearchEngine = null;
            restHighLevelClient = null;
            schemaName = null;
            mergeTagsMap = null;
            detailIndexName = null;
            bucketEntrys = null;
        }
    }

}
