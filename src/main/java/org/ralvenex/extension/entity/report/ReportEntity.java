/*
 * Holds a scoring report for one task: a summary, the task's name and data sources, report and run
 * dates, record counts, the overall score and its grade, per-rule and per-rule-type scores,
 * per-table scores, and three lists for a dated trend chart. The maps are LinkedHashMaps, so
 * scores come back in the order they were first put. The add and put helpers write into whatever
 * collection the field currently holds. A setter replaces that collection with the caller's
 * object, so helpers called later write into it.
 */
package org.ralvenex.extension.entity.report;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.ralvenex.extension.entity.SummaryEntity;

/**
 * 报告实体类
 **/
public class ReportEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 摘要实体类
     */
    private SummaryEntity summaryEntity;

    /**
     * 被评分的任务名称
     */
    private String taskName;

    /**
     * 被评分的任务所属数据源信息
     */
    private String datastores;

    /**
     * 报告日期
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss" ,timezone = "GMT+8")
    private Date date;

    /**
     * 被评分的任务执行日期
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss" ,timezone = "GMT+8")
    private Date executeDate;

    /**
     * 被评分的任务总表数
     */
    private Long taskTables;

    /**
     * 本次被评分的任务跑批总记录数
     */
    private Long taskTotal;

    /**
     * 本次被评分的任务跑批总问题记录数
     */
    private Long taskError;

    /**
     * 任务分等级
     */
    private Float taskScore;

    /**
     * 规则得分
     */
    private Map<String, List<ScoreEntity>> ruleScoreMap = Maps.newLinkedHashMap();

    /**
     * 表得分情况
     */
    private List<TableScoreEntity> tableScores = Lists.newArrayList();

    /**
     * 分规则类型得分
     */
    private Map<String, Float> ruleTypeScoreMap = Maps.newLinkedHashMap();

    /** 横坐标日期 */
    private List<String> dates = Lists.newArrayList();

    /** 总数：总调用数 */
    private List<Long> taskTotals = Lists.newArrayList();

    /** 总数：错误调用数 */
    private List<Long> taskErrors = Lists.newArrayList();

    public SummaryEntity getSummaryEntity() {
        return summaryEntity;
    }

    public void setSummaryEntity(SummaryEntity summaryEntity) {
        this.summaryEntity = summaryEntity;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getDatastores() {
        return datastores;
    }

    public void setDatastores(String datastores) {
        this.datastores = datastores;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getExecuteDate() {
        return executeDate;
    }

    public void setExecuteDate(Date executeDate) {
        this.executeDate = executeDate;
    }

    /**
     * Works out the grade from taskScore on each call instead of storing it. Null or negative
     * gives 未评分, 90 to 100 gives 优, 80 to under 90 gives 良, and 60 to under 80 gives 合格. Anything
     * else, including a score above 100, gives 不合格. For example, 85.5 returns 良 and 59.9 returns
     * 不合格. Because it is a public getter, Jackson's default detection also serializes it as a
     * level property.
     */
    public String getLevel() {
        // The null test runs first, so the comparisons below never unbox a null Float.
        if (Objects.isNull(taskScore) || taskScore < 0) {
            return "未评分";
        }

        if (90 <= taskScore && taskScore <= 100) {
            return "优";
        }
        if (80 <= taskScore && taskScore < 90) {
            return "良";
        }
        if (60 <= taskScore && taskScore < 80) {
            return "合格";
        }

        return "不合格";
    }

    public Long getTaskTables() {
        return taskTables;
    }

    public void setTaskTables(Long taskTables) {
        this.taskTables = taskTables;
    }

    public Long getTaskError() {
        return taskError;
    }

    public void setTaskError(Long taskError) {
        this.taskError = taskError;
    }

    public Long getTaskTotal() {
        return taskTotal;
    }

    public void setTaskTotal(Long taskTotal) {
        this.taskTotal = taskTotal;
    }

    public Float getTaskScore() {
        return taskScore;
    }

    public void setTaskScore(Float taskScore) {
        this.taskScore = taskScore;
    }

    public Map<String, List<ScoreEntity>> getRuleScoreMap() {
        return ruleScoreMap;
    }

    public void setRuleScoreMap(Map<String, List<ScoreEntity>> ruleScoreMap) {
        this.ruleScoreMap = ruleScoreMap;
    }

    /**
     * Appends score to the list kept for ruleId and creates the list on the first call. Repeated
     * calls with one id accumulate: two calls for "r1" leave a two-element list under "r1".
     */
    public void putRuleScore(String ruleId, ScoreEntity score) {
        List<ScoreEntity> scores = ruleScoreMap.getOrDefault(ruleId, Lists.newArrayList());

        scores.add(score);
        // This put is what stores a newly created list. For an existing key it writes back the
        // same list, and the LinkedHashMap keeps that key in its original position.
        ruleScoreMap.put(ruleId, scores);
    }

    public List<TableScoreEntity> getTableScores() {
        return tableScores;
    }

    public void setTableScores(List<TableScoreEntity> tableScores) {
        this.tableScores = tableScores;
    }

    public void addTableScore(TableScoreEntity tableScore) {
        tableScores.add(tableScore);
    }

    public Map<String, Float> getRuleTypeScoreMap() {
        return ruleTypeScoreMap;
    }

    public void setRuleTypeScoreMap(Map<String, Float> ruleTypeScoreMap) {
        this.ruleTypeScoreMap = ruleTypeScoreMap;
    }

    /**
     * Overwrites any earlier score for the same rule type rather than accumulating.
     */
    public void putRuleTypeScore(String ruleType, Float score) {
        this.ruleTypeScoreMap.put(ruleType, score);
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    /**
     * Appends to dates only. Calling this, addTaskTotal or addTaskError(Long) on its own can put
     * the three trend lists out of step.
     */
    public void addDate(String date) {
        this.dates.add(date);
    }

    public List<Long> getTaskTotals() {
        return taskTotals;
    }

    public void setTaskTotals(List<Long> taskTotals) {
        this.taskTotals = taskTotals;
    }

    public void addTaskTotal(Long taskTotal) {
        this.taskTotals.add(taskTotal);
    }

    public List<Long> getTaskErrors() {
        return taskErrors;
    }

    public void setTaskErrors(List<Long> taskErrors) {
        this.taskErrors = taskErrors;
    }

    public void addTaskError(Long taskError) {
        this.taskErrors.add(taskError);
    }

    /**
     * Records one trend point by appending to dates, taskTotals and taskErrors together, so index
     * i refers to the same day in all three lists. For example, ("d1", 100, 3) then ("d2", 80, 0)
     * gives dates [d1, d2], totals [100, 80] and errors [3, 0].
     */
    public void addTaskError(String date, Long taskTotal, Long taskError) {
        this.addDate(date);
        this.addTaskTotal(taskTotal);
        this.addTaskError(taskError);
    }
}
