package org.ralvenex.extension.entity;

import java.io.Serializable;

/**
 * 检测结果
 * One failing row as stored in Elasticsearch. Tags hold tag -> rule id -> {weighting, fields}.
 */
public class ResultEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The stored fields, in the order of toValueArray: task id, table name, data id, JSON, tags.
     */
    public static final String[] COLUMN_NAMES = {"taskId", "tableName", "dataId", "dataJson", "tags"};

    /**
     * The Elasticsearch document id, null until stored.
     */
    private String id;

    private String taskId;

    private String tableName;

    private String dataId;

    private String dataJson;

    private Object tags;

    public ResultEntity(String id, String taskId, String tableName, String dataId, String dataJson, Object tags) {
        this.id = id;
        this.taskId = taskId;
        this.tableName = tableName;
        this.dataId = dataId;
        this.dataJson = dataJson;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataJson() {
        return dataJson;
    }

    public Object getTags() {
        return tags;
    }

    public void setTags(Object tags) {
        this.tags = tags;
    }

    public Object[] toValueArray() {
        return new Object[] {taskId, tableName, dataId, dataJson, tags};
    }
}
