package org.ralvenex.extension.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import com.google.common.collect.Lists;

import org.ralvenex.extension.constants.SupportedComponents;

/**
 * 检测结果明细
 * The result of one rule on one table: how many rows it checked and how many broke it. Two details
 * are equal when they are for the same table, rule id and check, whatever their counts and fields.
 */
public class SummaryDetailEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;

    private String ruleId;

    private Float weighting;

    private SupportedComponents supportedComponent;

    /**
     * 检测的总记录数
     */
    private Long totalCount;

    /**
     * 有问题的记录数
     */
    private Long errorCount;

    private List<String> dataIds = Lists.newArrayList();

    /**
     * 规则检查的字段
     */
    private List<String> fields = Lists.newArrayList();

    private Boolean succeed;

    private String ds;

    private String db;

    /**
     * A null dataIds keeps the empty list.
     */
    public SummaryDetailEntity(String tableName, String ruleId, Float weighting,
            SupportedComponents supportedComponent, Long totalCount, Long errorCount, List<String> dataIds) {
        this.tableName = tableName;
        this.ruleId = ruleId;
        this.weighting = weighting;
        this.supportedComponent = supportedComponent;
        this.totalCount = totalCount;
        this.errorCount = errorCount;
        if (Objects.nonNull(dataIds)) {
            this.dataIds = dataIds;
        }
    }

    public String getTableName() {
        return tableName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Float getWeighting() {
        return weighting;
    }

    public SupportedComponents getSupportedComponent() {
        return supportedComponent;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public Long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Long errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * The rows with a problem are the error count, read under the name the report uses.
     */
    public Long getErrorDataCount() {
        return errorCount;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public Boolean getSucceed() {
        return succeed;
    }

    public void setSucceed(Boolean succeed) {
        this.succeed = succeed;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SummaryDetailEntity)) {
            return false;
        }
        SummaryDetailEntity that = (SummaryDetailEntity) o;
        return Objects.equals(tableName, that.tableName) && Objects.equals(ruleId, that.ruleId)
                && supportedComponent == that.supportedComponent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableName, ruleId, supportedComponent);
    }
}
