package org.ralvenex.extension.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

/**
 * 表模型
 * One table of a table job: its columns, its primary-key column and its rules.
 */
public class TableModel implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String tableName;
    @NotEmpty
    private List<String> columns = new ArrayList<>();
    @NotBlank
    private String pkColumn;
    @Valid
    private List<TableRule> rules = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public void setPkColumn(String pkColumn) {
        this.pkColumn = pkColumn;
    }

    public List<TableRule> getRules() {
        return rules;
    }

    public void setRules(List<TableRule> rules) {
        this.rules = rules;
    }

    /**
     * A null rule is ignored, and a null list is replaced by a new empty one first.
     */
    public void addRule(TableRule rule) {
        if (Objects.isNull(rules)) {
            rules = new ArrayList<>();
        }
        if (Objects.nonNull(rule)) {
            rules.add(rule);
        }
    }
}
