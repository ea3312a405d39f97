/*
 * Configures a special-character check on one column, with three required flags for full-width,
 * half-width and garbled text, plus the name of the input charset.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.entity.TableRule;

/**
 * 特殊字符规则
 * 包括 全角 半角 乱码
 *
 */
public class SpeciaCharacterRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    @NotNull
    private Boolean validFullWidth;
    @NotNull
    private Boolean validHalfWidth;
    @NotNull
    private Boolean validGarbled;
    @NotNull
    private String inputCharset;

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Boolean getValidFullWidth() {
        return validFullWidth;
    }

    public void setValidFullWidth(Boolean validFullWidth) {
        this.validFullWidth = validFullWidth;
    }

    public Boolean getValidHalfWidth() {
        return validHalfWidth;
    }

    public void setValidHalfWidth(Boolean validHalfWidth) {
        this.validHalfWidth = validHalfWidth;
    }

    public Boolean getValidGarbled() {
        return validGarbled;
    }

    public void setValidGarbled(Boolean validGarbled) {
        this.validGarbled = validGarbled;
    }

    public String getInputCharset() {
        return inputCharset;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }
}
