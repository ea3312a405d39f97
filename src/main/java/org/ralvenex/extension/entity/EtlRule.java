/*
 * A serializable rule entry for an ETL job, holding the rule's id and name, the id of the ETL it
 * belongs to, an optional problem level and a weighting. The javax.validation annotations mark
 * every field except problemLevel as required.
 */
package org.ralvenex.extension.entity;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * ETL规则
 **/
public class EtlRule implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank
    private String ruleId;

    @NotBlank
    private String ruleName;

    @NotBlank
    private String etlId;

    /**
     * This field has no annotation, so it is the only one that may be null or blank when a rule is
     * validated.
     */
    private String problemLevel;

    @NotNull
    private Float weighting;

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

    public String getEtlId() {
        return etlId;
    }

    public void setEtlId(String etlId) {
        this.etlId = etlId;
    }

    public String getProblemLevel() {
        return problemLevel;
    }

    public void setProblemLevel(String problemLevel) {
        this.problemLevel = problemLevel;
    }

    public Float getWeighting() {
        return weighting;
    }

    public void setWeighting(Float weighting) {
        this.weighting = weighting;
    }
}
