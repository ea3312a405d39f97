/*
 * A table rule tying one input column to a lookup dictionary. Jackson fills inputColumn and
 * dictionary from JSON, and bean validation requires a non-blank column and a non-null dictionary.
 * realDictionary stays outside the JSON form and must be set through its setter before anything
 * reads it.
 */
package org.ralvenex.extension.entity.table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.datastore.ReferenceDictionary;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.reference.Dictionary;

public class ReferenceDictionaryRule extends TableRule implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank
    private String inputColumn;

    /**
     * JSON input is always bound as a ReferenceDictionary, though setDictionary accepts any
     * Dictionary.
     */
    @NotNull
    @JsonDeserialize(as = ReferenceDictionary.class)
    private Dictionary dictionary;

    // The dictionary actually used at runtime; not part of the JSON form, which is read into
    // the ReferenceDictionary held in dictionary.
    @JsonIgnore
    private Dictionary realDictionary;

    @Override public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(final String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(final Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * Null until setRealDictionary runs, because deserialization never sets it.
     */
    public Dictionary getRealDictionary() {
        return realDictionary;
    }

    public void setRealDictionary(Dictionary realDictionary) {
        this.realDictionary = realDictionary;
    }
}
