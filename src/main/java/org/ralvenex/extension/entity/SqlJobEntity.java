package org.ralvenex.extension.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import org.ralvenex.extension.constants.TaskType;

/**
 * SQL任务
 * Job of custom SQL rules, possibly over several datastores and dbs.
 */
public class SqlJobEntity extends JobEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotEmpty
    @Valid
    private List<SqlRule> rules = new ArrayList<>();

    public TaskType getTaskTypeEnum() {
        return TaskType.SQL;
    }

    /**
     * "sql" becomes part of the default index name.
     */
    @Override
    protected String getTaskType() {
        return TaskType.SQL.getType();
    }

    public List<SqlRule> getRules() {
        return rules;
    }

    public void setRules(List<SqlRule> rules) {
        this.rules = rules;
    }

    /**
     * A null rule is ignored, and a null list is replaced by a new empty one first.
     */
    public void addRule(SqlRule rule) {
        if (Objects.isNull(rules)) {
            rules = new ArrayList<>();
        }
        if (Objects.nonNull(rule)) {
            rules.add(rule);
        }
    }
}
