/*
 * Describes one custom SQL rule: where it runs, the two queries that find and count rows, how
 * failing rows are identified and how much the rule weighs. Bean Validation annotations mark which
 * fields a complete rule needs. The setters do no checking of their own, so the constraints hold
 * only where a validator is run.
 */
package org.ralvenex.extension.entity;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.constants.SupportedComponents;

/**
 * SQL规则
 * checkSql selects the failing rows and countSql counts all rows; both run as given on the db of
 * the datastore. uniqueField names the column that identifies a failing row.
 **/
public class SqlRule implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank
    private String ruleId;

    @NotBlank
    private String ruleName;

    @NotNull
    private Datastore datastore;

    @NotBlank
    private String db;

    /**
     * One of the SQL_* components, whose jdbc.* tag marks the results.
     */
    @NotNull
    private SupportedComponents checkComponent;

    @NotBlank
    private String checkSql;

    @NotBlank
    private String countSql;

    @NotBlank
    private String uniqueField;

    /**
     * weighting is a boxed Float, so an unvalidated rule can hold null here, and unboxing it would
     * throw a NullPointerException.
     */
    @NotNull
    private Float weighting;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public Datastore getDatastore() {
        return datastore;
    }

    public void setDatastore(Datastore datastore) {
        this.datastore = datastore;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public SupportedComponents getCheckComponent() {
        return checkComponent;
    }

    public void setCheckComponent(SupportedComponents checkComponent) {
        this.checkComponent = checkComponent;
    }

    public String getCheckSql() {
        return checkSql;
    }

    public void setCheckSql(String checkSql) {
        this.checkSql = checkSql;
    }

    public String getCountSql() {
        return countSql;
    }

    public void setCountSql(String countSql) {
        this.countSql = countSql;
    }

    public String getUniqueField() {
        return uniqueField;
    }

    public void setUniqueField(String uniqueField) {
        this.uniqueField = uniqueField;
    }

    public Float getWeighting() {
        return weighting;
    }

    public void setWeighting(Float weighting) {
        this.weighting = weighting;
    }
}
