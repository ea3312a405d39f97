/*
 * Holds the fields shared by every kind of check job: task and history identifiers, a task name,
 * the Elasticsearch datastore that results are written to, and the index name. Subclasses supply
 * getTaskType, which getIndexName uses to build a default index name when none was set.
 */
package org.ralvenex.extension.entity;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.ralvenex.connection.Datastore;

public abstract class JobEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFIX_INDEX_NAME = "dc_result_";
    @NotBlank
    protected String taskId;
    @NotBlank
    protected String historyId;
    @NotBlank
    protected String taskName;
    @NotNull
    protected Datastore writerElasticSearchDatastore;
    protected String indexName;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Datastore getWriterElasticSearchDatastore() {
        return writerElasticSearchDatastore;
    }

    public void setWriterElasticSearchDatastore(Datastore writerElasticSearchDatastore) {
        this.writerElasticSearchDatastore = writerElasticSearchDatastore;
    }

    /**
     * Builds and caches the default only when the field is blank, e.g. a table job with historyId
     * "42" gets "dc_result_table_42". A cached name does not change when historyId changes later,
     * and setting the field back to blank makes the next call rebuild it.
     */
    public String getIndexName() {
        if (StringUtils.isBlank(indexName)) {
            indexName = PREFIX_INDEX_NAME + getTaskType() + "_" + historyId;
        }
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /**
     * Task type, part of the default index name.
     */
    protected abstract String getTaskType();

}
