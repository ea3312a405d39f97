/*
 * StorageProvider that holds an Elasticsearch client and an index name unique to each instance.
 * Its list, set and map factory methods return null, and row annotations come from an in-memory
 * InMemoryRowAnnotationFactory2.
 */
package org.ralvenex.extension.storage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.ralvenex.storage.InMemoryRowAnnotationFactory2;
import org.ralvenex.storage.RowAnnotationFactory;
import org.ralvenex.storage.StorageProvider;
import org.elasticsearch.client.RestHighLevelClient;

public class ElasticsearchStorageProvider implements StorageProvider {

    private static final String PREFIX_INDEX_NAME = "datacleaner_temp_";

    private final RestHighLevelClient restHighLevelClient;
    private final String indexName;

    public ElasticsearchStorageProvider(RestHighLevelClient restHighLevelClient) {
        this.restHighLevelClient = restHighLevelClient;
        // The UUID's dashes are removed, e.g. "datacleaner_temp_" followed by 32 hex characters,
        // so each provider gets its own index name.
        indexName = PREFIX_INDEX_NAME + UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Override
    public <E> List<E> createList(Class<E> valueType) throws IllegalStateException {
        return null;
    }

    @Override
    public <E> Set<E> createSet(Class<E> valueType) throws IllegalStateException {
        return null;
    }

    @Override
    public <K, V> Map<K, V> createMap(Class<K> keyType, Class<V> valueType) throws IllegalStateException {
        return null;
    }

    @Override
    public RowAnnotationFactory createRowAnnotationFactory() {
        return new InMemoryRowAnnotationFactory2();
    }
}
