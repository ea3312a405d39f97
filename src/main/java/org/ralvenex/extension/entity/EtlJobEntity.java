/*
 * An ETL job: a JobEntity subtype that reports ETL as its task type and carries the EtlRule list
 * it applies.
 */
package org.ralvenex.extension.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ralvenex.extension.constants.TaskType;

/**
 * ETL任务
 **/
public class EtlJobEntity extends JobEntity implements Serializable{

    private static final long serialVersionUID = 1L;

    private List<EtlRule> rules = new ArrayList<>();

    public EtlJobEntity() {
        super();
    }

    public TaskType getTaskTypeEnum() {
        return TaskType.ETL;
    }

    @Override
    protected String getTaskType() {
        // Takes the string from the same ETL constant as getTaskTypeEnum, so the two always agree.
        return TaskType.ETL.getType();
    }

    public List<EtlRule> getRules() {
        return rules;
    }

    public void setRules(List<EtlRule> rules) {
        this.rules = rules;
    }

    public void addRules(EtlRule rule) {
        // Recreates the list if setRules was given null, so adding afterwards does not throw.
        if (rules == null) {
            rules = new ArrayList<>();
        }

        rules.add(rule);
    }
}
