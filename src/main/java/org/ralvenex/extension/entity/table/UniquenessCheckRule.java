/*
 * Names the one column that a uniqueness check applies to; the column name is its only state and
 * must be non-blank to pass validation.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import org.ralvenex.extension.entity.TableRule;

/**
 * 唯一性校验规则
 *
 */
public class UniquenessCheckRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }
}
