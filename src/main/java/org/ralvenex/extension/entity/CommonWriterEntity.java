/*
 * Holds one rule's write settings: schema, target table (default "_doc"), source table, source and
 * key columns, tag, rule id and name, weighting, and the output columns. Setting the key list also
 * fills a case-insensitive sorted set of the same names. Two derived column names come either from
 * table, columns and rule id, or from the first output column's id. toString renders the entity as
 * JSON through JacksonUtil, leaving out the fields and getters marked @JsonIgnore.
 */
package org.ralvenex.extension.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import org.ralvenex.data.MutableInputColumn;
import org.ralvenex.extension.utils.JacksonUtil;

public class CommonWriterEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String schemaName;
    private String tableName = "_doc";

    private String sourceTableName; // 原始表名
    private List<String> sourceColumns; // 原始列名
    private List<String> sourceTablePkColumn; // 主文档原始表主键
    private String tag;
    private String ruleId; // 规则id
    private String ruleName; // 规则名称
    private Float weighting;

    /**
     * Kept out of JSON output. getExtColumnName2 reads this array.
     */
    @JsonIgnore
    private MutableInputColumn<?>[] outputColumns;

    /**
     * The TreeSet uses CASE_INSENSITIVE_ORDER, so "ID" and "id" count as one entry and iteration
     * is alphabetical ignoring case.
     */
    private Set<String> sourceTablePkColumns = Sets.newTreeSet(String.CASE_INSENSITIVE_ORDER);

    public CommonWriterEntity() {
    }

    public CommonWriterEntity(String schemaName, String sourceTableName,
                   List<String> sourceColumns, List<String> sourceTablePkColumn, String tag,
                   String ruleId, String ruleName, Float weighting) {
        this.schemaName = schemaName;
        this.sourceTableName = sourceTableName;
        this.sourceColumns = sourceColumns;
        this.sourceTablePkColumn = sourceTablePkColumn;
        this.tag = tag;
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.weighting = weighting;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSourceTableName() {
        return sourceTableName;
    }

    public void setSourceTableName(String sourceTableName) {
        this.sourceTableName = sourceTableName;
    }

    public List<String> getSourceColumns() {
        return sourceColumns;
    }

    public void setSourceColumns(List<String> sourceColumns) {
        this.sourceColumns = sourceColumns;
    }

    public List<String> getSourceTablePkColumn() {
        return sourceTablePkColumn;
    }

    public Set<String> getSourceTablePkColumnSet() {
        return sourceTablePkColumns;
    }

    /**
     * The list is stored as given and its names are also copied into the set. The set is never
     * cleared, so names from earlier calls stay and are merged with the new ones.
     */
    public void setSourceTablePkColumn(List<String> sourceTablePkColumn) {
        this.sourceTablePkColumn = sourceTablePkColumn;
        sourceTablePkColumns.addAll(sourceTablePkColumn);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public Float getWeighting() {
        return weighting;
    }

    public void setWeighting(Float weighting) {
        this.weighting = weighting;
    }

    public MutableInputColumn<?>[] getOutputColumns() {
        return outputColumns;
    }

    public void setOutputColumns(MutableInputColumn<?>[] outputColumns) {
        this.outputColumns = outputColumns;
    }

    /**
     * Joins the source table, each source column and the rule id with underscores, then lowercases
     * the result. For example, "Orders", ["Id","Name"] and "R7" give "orders_id_name_r7". A null
     * sourceColumns makes the loop throw.
     */
    @JsonIgnore
    public String getExtColumnName() {
        final StringJoiner stringJoiner = new StringJoiner("_");
        stringJoiner.add(sourceTableName);
        for (String sourceColumn : sourceColumns) {
            stringJoiner.add(sourceColumn);
        }
        stringJoiner.add(ruleId);

        return stringJoiner.toString().toLowerCase();
    }

    /**
     * Needs outputColumns set and holding at least one element; otherwise this line throws.
     */
    @JsonIgnore
    public String getExtColumnName2() {
        return outputColumns[0].getId();
    }

    @Override
    public String toString() {
        // If serialization fails, "{}" is returned instead of an exception propagating to the
        // caller.
        try {
            return JacksonUtil.mapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return "{}";
        }
    }
}
