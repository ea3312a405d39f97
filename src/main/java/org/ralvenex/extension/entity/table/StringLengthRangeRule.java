/*
 * Settings of a string length check on one column. Validation requires the column and both length
 * bounds.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.entity.TableRule;

/**
 * 字符长度范围规则
 * Lengths below the minimum or above the maximum break the rule; both bounds are inclusive.
 */
public class StringLengthRangeRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    /**
     * With a minimum of 2 and a maximum of 5, lengths 2 through 5 pass, and a value of length 1 or
     * 6 breaks the rule.
     */
    @NotNull
    private Integer minimumLength;
    @NotNull
    private Integer maximumLength;

    /**
     * Overrides the base method, which returns null, so the checked column is reported.
     */
    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Integer getMinimumLength() {
        return minimumLength;
    }

    public void setMinimumLength(Integer minimumLength) {
        this.minimumLength = minimumLength;
    }

    public Integer getMaximumLength() {
        return maximumLength;
    }

    public void setMaximumLength(Integer maximumLength) {
        this.maximumLength = maximumLength;
    }
}
