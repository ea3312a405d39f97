/*
 * Names the one column a date check applies to; the column name is its only state and must be
 * non-blank to pass validation.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import org.ralvenex.extension.entity.TableRule;

public class DateRule extends TableRule implements Serializable {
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
