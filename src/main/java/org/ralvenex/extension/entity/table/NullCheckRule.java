/*
 * Describes a null-value check on one column, with a flag that decides whether empty strings count
 * as null.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.entity.TableRule;

/**
 * 空值检查规则
 *
 */
public class NullCheckRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 输入列名
     */
    @NotBlank
    private String inputColumn;
    /**
     * 是否把空字符串当作空值
     */
    @NotNull
    private Boolean considerEmptyStringAsNull;

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    /**
     * Returns the wrapper as stored, so before validation it may be null, and unboxing that into a
     * boolean throws NullPointerException.
     */
    public Boolean getConsiderEmptyStringAsNull() {
        return considerEmptyStringAsNull;
    }

    public void setConsiderEmptyStringAsNull(Boolean considerEmptyStringAsNull) {
        this.considerEmptyStringAsNull = considerEmptyStringAsNull;
    }
}
