/*
 * Holds an input column and JavaScript source text for a scripted check, and both must be
 * non-blank to pass validation.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import org.ralvenex.extension.entity.TableRule;

/**
 * javaScript脚本
 *
 */
public class JavaScriptRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    /**
     * Keeps the source as plain text; this class neither compiles nor inspects it.
     */
    @NotBlank
    private String sourceCode;

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }
}
