/*
 * Names one outcome of a filter as a pair of the filter's name and a category enum constant.
 * Validation requires a non-blank name and a non-null category.
 */
package org.ralvenex.extension.job;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * One outcome to link: the name of a filter and one of its categories.
 */
public class OutcomeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank
    private String fromName;

    @NotNull
    private Enum<?> fromCategory;

    /**
     * The empty constructor leaves both fields null; they must be set through the setters before
     * validation passes.
     */
    public OutcomeEntity() {
    }

    public OutcomeEntity(String fromName, Enum<?> fromCategory) {
        this.fromName = fromName;
        this.fromCategory = fromCategory;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public Enum<?> getFromCategory() {
        return fromCategory;
    }

    public void setFromCategory(Enum<?> fromCategory) {
        this.fromCategory = fromCategory;
    }
}
