/*
 * Holds one rule's score for one table of one datastore and database: the counts it was scored
 * from, its weight and the ids of failing rows. Every field except dataIds is set once by the
 * constructor and then only read. dataIds starts as an empty list and is filled through its
 * getter.
 */
package org.ralvenex.extension.entity.report;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * 规则得分实体类
 **/
public class ScoreEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 数据源编号
     */
    private String ds;

    /**
     * 数据库编号
     */
    private String db;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 规则编号
     */
    private String ruleId;

    /**
     * 规则类型
     */
    private String ruleType;

    /**
     * 规则得分
     */
    private Float prule;

    /**
     * 规则权重
     */
    private Float wrule;

    /**
     * 总记录数
     */
    private Long totalCount;

    /**
     * 异常值总数
     */
    private Long errorCount;

    /**
     * 有问题的数据条数
     */
    private Long errorDataCount;

    /**
     * 有问题的数据编号
     */
    private List<String> dataIds = Lists.newArrayList();

    /**
     * Takes every value except the data ids and checks none of them, so any boxed argument may be
     * null and is then returned as given.
     */
    public ScoreEntity(String ds, String db, String tableName, String ruleId, String ruleType, Float prule,
            Float wrule, Long totalCount, Long errorCount, Long errorDataCount) {
        this.ds = ds;
        this.db = db;
        this.tableName = tableName;
        this.ruleId = ruleId;
        this.ruleType = ruleType;
        this.prule = prule;
        this.wrule = wrule;
        this.totalCount = totalCount;
        this.errorCount = errorCount;
        this.errorDataCount = errorDataCount;
    }

    public String getDs() {
        return ds;
    }

    public String getDb() {
        return db;
    }

    public String getTableName() {
        return tableName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getRuleType() {
        return ruleType;
    }

    public Float getPrule() {
        return prule;
    }

    public Float getWrule() {
        return wrule;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public Long getErrorCount() {
        return errorCount;
    }

    public Long getErrorDataCount() {
        return errorDataCount;
    }

    /**
     * Returns the list held by this entity, not a copy, so ids a caller adds to it stay in this
     * entity.
     */
    public List<String> getDataIds() {
        return dataIds;
    }
}
