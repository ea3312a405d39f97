/*
 * Holds a required column name and two required date bounds for a date range check.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.extension.entity.TableRule;

public class DateRangeRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String inputColumn;
    /**
     * Setters store, and getters return, the same mutable Date instances, so changing a returned
     * Date changes the rule. No order between the two bounds is enforced here.
     */
    @NotNull
    private Date lowestValue;
    @NotNull
    private Date highestValue;

    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

    public Date getLowestValue() {
        return lowestValue;
    }

    public void setLowestValue(Date lowestValue) {
        this.lowestValue = lowestValue;
    }

    public Date getHighestValue() {
        return highestValue;
    }

    public void setHighestValue(Date highestValue) {
        this.highestValue = highestValue;
    }
}
