/*
 * Settings of a numeric format check on one column. Validation requires only the column; the three
 * lengths are optional and stay null when unset.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import org.ralvenex.extension.entity.TableRule;

/**
 * 数值格式规则
 * At least one of the lengths is needed by the filter; they count digits, not signs or points.
 */
public class NumbericRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    /**
     * None of the three carries a constraint, so Bean Validation leaves the at-least-one
     * requirement to the filter.
     */
    private Integer minLength;
    private Integer maxLength;
    private Integer decimalLength;

    /**
     * Overrides the base method, which returns null, so the checked column is reported.
     */
    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public void setMinLength(Integer minLength) {
        this.minLength = minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public Integer getDecimalLength() {
        return decimalLength;
    }

    public void setDecimalLength(Integer decimalLength) {
        this.decimalLength = decimalLength;
    }
}
