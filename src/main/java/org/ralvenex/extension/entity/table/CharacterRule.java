/*
 * Configures a character check on one input column through five required Boolean flags, an
 * optional pattern string and optional length bounds.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.entity.TableRule;

/**
 * 常规字符规则
 *
 */
public class CharacterRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    @NotNull
    private Boolean whole;
    @NotNull
    private Boolean chinese;
    @NotNull
    private Boolean english;
    @NotNull
    private Boolean speciaCharacter;
    /**
     * Carries no constraint, so it may be null or empty even when speciaCharacter is true; nothing
     * in this class ties the two together.
     */
    private String speciaCharacterPatternStr;
    @NotNull
    private Boolean number;
    /**
     * Both bounds are optional and unconstrained; this class does not relate minLength to
     * maxLength or require either to be non-negative.
     */
    private Integer minLength;
    private Integer maxLength;

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Boolean getWhole() {
        return whole;
    }

    public void setWhole(Boolean whole) {
        this.whole = whole;
    }

    public Boolean getChinese() {
        return chinese;
    }

    public void setChinese(Boolean chinese) {
        this.chinese = chinese;
    }

    public Boolean getEnglish() {
        return english;
    }

    public void setEnglish(Boolean english) {
        this.english = english;
    }

    public Boolean getSpeciaCharacter() {
        return speciaCharacter;
    }

    public void setSpeciaCharacter(Boolean speciaCharacter) {
        this.speciaCharacter = speciaCharacter;
    }

    public String getSpeciaCharacterPatternStr() {
        return speciaCharacterPatternStr;
    }

    public void setSpeciaCharacterPatternStr(String speciaCharacterPatternStr) {
        this.speciaCharacterPatternStr = speciaCharacterPatternStr;
    }

    public Boolean getNumber() {
        return number;
    }

    public void setNumber(Boolean number) {
        this.number = number;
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
}
