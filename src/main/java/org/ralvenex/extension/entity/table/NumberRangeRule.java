/*
 * Settings of a numeric range check on one column. The Bean Validation annotations require the
 * column to be non-blank and both bounds to be set.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.entity.TableRule;

/**
 * 数值范围规则
 * Values below the lowest or above the highest value break the rule; both bounds are inclusive.
 */
public class NumberRangeRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    @NotNull
    private Double lowestValue;
    @NotNull
    private Double highestValue;

    /**
     * Overrides the base method, which returns null, so this rule reports the column it checks.
     */
    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Double getLowestValue() {
        return lowestValue;
    }

    public void setLowestValue(Double lowestValue) {
        this.lowestValue = lowestValue;
    }

    public Double getHighestValue() {
        return highestValue;
    }

    public void setHighestValue(Double highestValue) {
        this.highestValue = highestValue;
    }
}
