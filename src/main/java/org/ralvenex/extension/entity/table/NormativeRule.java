/*
 * Holds an input column and a pattern for a pattern-based check, plus an optional specType.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import org.ralvenex.extension.entity.TableRule;

/**
 * 正则校验(规范性)
 * 
 */
public class NormativeRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    /**
     * Only non-blankness is validated; the pattern is stored as text and not compiled here, so a
     * malformed pattern still passes validation.
     */
    @NotBlank
    private String pattern;
    /**
     * Kind of specification the pattern comes from, e.g. "regex".
     */
    private String specType;

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getSpecType() {
        return specType;
    }

    public void setSpecType(String specType) {
        this.specType = specType;
    }
}
