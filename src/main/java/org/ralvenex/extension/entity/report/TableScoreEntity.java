/*
 * Holds one table's scoring result: the data source, database and rule it belongs to, the table's
 * name and alias, its score, counts of errors and problem records, and a handling status. The
 * nine-argument constructor fills the ids, names of the table, score and counts. It leaves dsName
 * and dbName null until their setters are called. In both constructors, status starts as 未处理.
 */
package org.ralvenex.extension.entity.report;

import java.io.Serializable;

/**
 * 表得分实体类
 **/
public class TableScoreEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 数据源编号
     */
    private String ds;

    /**
     * Display name that goes with ds; the nine-argument constructor does not set it.
     */
    private String dsName;

    /**
     * 数据库编号
     */
    private String db;

    /**
     * Display name that goes with db; like dsName, it stays null unless setDbName is called.
     */
    private String dbName;

    /**
     * 表对应的规则编号
     */
    private String ruleId;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 表别名
     */
    private String tableAlias;

    /**
     * A Float with no range check here, so it may be null or any value the caller supplies.
     */
    private Float score;

    /**
     * 异常值总数
     */
    private Long error;

    /**
     * 每张表有问题的数据条数
     */
    private Long errorData;

    /**
     * 总表数（已评分）
     */
    private Long totalCount;

    // 1.未处理 2.已处理 3.无需处理
    private String status = "未处理";

    /**
     * Leaves every field null except status, which keeps its 未处理 default.
     */
    public TableScoreEntity() {
    }

    /**
     * The parameter order differs from the field order: totalCount comes before error and
     * errorData. Because all three are Long, swapping any two still compiles but stores the counts
     * in the wrong fields.
     */
    public TableScoreEntity(String ds, String db, String ruleId, String tableName, String tableAlias, Float score, Long totalCount, Long error, Long errorData) {
        this.ds = ds;
        this.db = db;
        this.ruleId = ruleId;
        this.tableName = tableName;
        this.tableAlias = tableAlias;
        this.score = score;
        this.totalCount = totalCount;
        this.error = error;
        this.errorData = errorData;
    }

    public String getDs() {
        return ds;
    }

    public void setDs(String ds) {
        this.ds = ds;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public Long getError() {
        return error;
    }

    public void setError(Long error) {
        this.error = error;
    }

    public Long getErrorData() {
        return errorData;
    }

    public void setErrorData(Long errorData) {
        this.errorData = errorData;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Stores any string as given; nothing here checks that it is one of the three states named in
     * the field note.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
