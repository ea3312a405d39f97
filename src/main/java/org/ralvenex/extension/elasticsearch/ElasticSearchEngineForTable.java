package org.ralvenex.extension.elasticsearch;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.constants.TaskType;
import org.ralvenex.extension.entity.ResultEntity;

/**
 * Writes table task results. When indexes are merged, a row already stored for the same task,
 * table and data id is updated with the tags of both, so a row that breaks several rules is one
 * document.
 */
public class ElasticSearchEngineForTable extends AbstractElasticSearchEngine {

    public ElasticSearchEngineForTable(final UpdateableDatastore datastore) {
        super(datastore);
    }

    @Override
    protected boolean updationable() {
        return true;
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.TABLE;
    }

    /**
     * The rules of each new tag are added to the old tags; a rule id present in both keeps the new
     * entry.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void mergeTagData(final ResultEntity rowData, final ResultEntity oldResultEntity) {
        final Map<String, Map<String, Object>> newTags = (Map<String, Map<String, Object>>) rowData.getTags();
        Map<String, Map<String, Object>> oldTags = (Map<String, Map<String, Object>>) oldResultEntity.getTags();
        if (Objects.isNull(oldTags)) {
            oldTags = new HashMap<>();
            oldResultEntity.setTags(oldTags);
        }
        for (Map.Entry<String, Map<String, Object>> tag : newTags.entrySet()) {
            oldTags.computeIfAbsent(tag.getKey(), key -> new HashMap<>()).putAll(tag.getValue());
        }
    }
}
