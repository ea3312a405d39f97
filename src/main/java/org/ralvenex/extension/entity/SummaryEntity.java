package org.ralvenex.extension.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ralvenex.extension.constants.TaskType;

/**
 * 检测结果汇总
 * One detail per table and rule that found failing rows (a rule that no row breaks has none), and
 * one log per worker name. The detail list may be added to by
 * several workers at once and while it is being iterated.
 */
public class SummaryEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private TaskType taskType;

    private String taskId;

    /**
     * 存放检测结果的es索引
     */
    private String indexName;

    /**
     * Stays true unless a status service decides otherwise.
     */
    private boolean succeed = true;

    private final List<SummaryDetailEntity> details = new CopyOnWriteArrayList<>();

    private final Map<String, String> logs = Collections.synchronizedMap(new LinkedHashMap<>());

    public SummaryEntity(TaskType taskType, String indexName) {
        this.taskType = taskType;
        this.indexName = indexName;
    }

    public SummaryEntity(TaskType taskType, String taskId, String indexName) {
        this(taskType, indexName);
        this.taskId = taskId;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getIndexName() {
        return indexName;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public List<SummaryDetailEntity> getDetails() {
        return details;
    }

    public void addDetail(SummaryDetailEntity detail) {
        details.add(detail);
    }

    public Map<String, String> getLogs() {
        return logs;
    }

    /**
     * A second log under the same name replaces the first.
     */
    public void addLog(String name, String text) {
        logs.put(name, text);
    }
}
