/*
 * Collects a task's score history: a flat list of task scores, plus lists of ScoreEntity keyed by
 * table name and by rule type, with both maps keeping insertion order. Each map has two put
 * overloads. The single-score overload appends to the key's list and creates the list on first
 * use. The list overload replaces whatever list the key held, discarding scores that were added
 * earlier.
 */
package org.ralvenex.extension.entity.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 评分记录实体类
 **/
public class ScoreRecordEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 任务每天得分
     */
    private List<ScoreEntity> taskScoreEntitys = Lists.newArrayList();

    private Map<String, List<ScoreEntity>> tableScoreEntitys = Maps.newLinkedHashMap();

    private Map<String, List<ScoreEntity>> ruleTypeScoreEntitys = Maps.newLinkedHashMap();

    public List<ScoreEntity> getTaskScoreEntitys() {
        return taskScoreEntitys;
    }

    public void setTaskScoreEntitys(List<ScoreEntity> taskScoreEntitys) {
        this.taskScoreEntitys = taskScoreEntitys;
    }

    public void addTaskScoreEntity(ScoreEntity taskScoreEntity) {
        this.taskScoreEntitys.add(taskScoreEntity);
    }

    /**
     * Appends every entry in the given order; addAll throws on a null argument.
     */
    public void addTaskScoreEntitys(List<ScoreEntity> taskScoreEntitys) {
        this.taskScoreEntitys.addAll(taskScoreEntitys);
    }

    public Map<String, List<ScoreEntity>> getTableScoreEntitys() {
        return tableScoreEntitys;
    }

    public void setTableScoreEntitys(Map<String, List<ScoreEntity>> tableScoreEntitys) {
        this.tableScoreEntitys = tableScoreEntitys;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list show up here.
     */
    public void putTableScoreEntity(String tableName, List<ScoreEntity> tableScoreEntitys) {
        this.tableScoreEntitys.put(tableName, tableScoreEntitys);
    }

    /**
     * Creates the list on the first score for tableName. Later calls append, and the put keeps the
     * key's first position in the map.
     */
    public void putTableScoreEntity(String tableName, ScoreEntity scoreEntity) {
        List<ScoreEntity> tableScoreEntitys = this.tableScoreEntitys.getOrDefault(tableName, Lists.newArrayList());

        tableScoreEntitys.add(scoreEntity);

        this.tableScoreEntitys.put(tableName, tableScoreEntitys);
    }

    public Map<String, List<ScoreEntity>> getRuleTypeScoreEntitys() {
        return ruleTypeScoreEntitys;
    }

    public void setRuleTypeScoreEntitys(Map<String, List<ScoreEntity>> ruleTypeScoreEntitys) {
        this.ruleTypeScoreEntitys = ruleTypeScoreEntitys;
    }

    /**
     * Same replace behaviour as the table-name overload, keyed by rule type; the given list is
     * stored as is.
     */
    public void putRuleTypeScoreEntity(String ruleType, List<ScoreEntity> ruleTypeScoreEntitys) {
        this.ruleTypeScoreEntitys.put(ruleType, ruleTypeScoreEntitys);
    }

    /**
     * Appends to the list for ruleType and creates it on first use. For example, two calls for one
     * type leave two scores under that key.
     */
    public void putRuleTypeScoreEntity(String ruleType, ScoreEntity scoreEntity) {
        List<ScoreEntity> ruleTypeScoreEntitys = this.ruleTypeScoreEntitys.getOrDefault(ruleType, Lists.newArrayList());

        ruleTypeScoreEntitys.add(scoreEntity);

        this.ruleTypeScoreEntitys.put(ruleType, ruleTypeScoreEntitys);
    }
}
