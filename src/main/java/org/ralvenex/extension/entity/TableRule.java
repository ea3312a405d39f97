package org.ralvenex.extension.entity;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.constants.SupportedComponents;

/**
 * 表规则
 * Base of the table rules: which check the rule is, its id, name and weighting. Subclasses hold
 * the settings of their check.
 */
public abstract class TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotNull
    private SupportedComponents checkComponent;
    @NotBlank
    private String ruleId;
    private String ruleName;
    /**
     * Written with every failing row and read back when the result indexes are merged.
     */
    @NotNull
    private Float weighting;
    /**
     * Comma-separated names of further columns the rule covers.
     */
    private String multiFields;

    public SupportedComponents getCheckComponent() {
        return checkComponent;
    }

    public void setCheckComponent(SupportedComponents checkComponent) {
        this.checkComponent = checkComponent;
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

    public String getMultiFields() {
        return multiFields;
    }

    public void setMultiFields(String multiFields) {
        this.multiFields = multiFields;
    }

    /**
     * The checked column, or null for rules that check no single column.
     */
    public String getInputColumn() {
        return null;
    }
}
