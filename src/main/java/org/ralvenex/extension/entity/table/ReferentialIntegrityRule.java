/*
 * Links one input column to one column of a reference table, which is located by datastore, schema
 * name and table name. All five fields are required.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.entity.TableRule;

/**
 * 参照完整性规则
 *
 */
public class ReferentialIntegrityRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotNull
    private Datastore referenceDatastore;
    @NotBlank
    private String referenceSchemaName;
    /**
     * 引用表名
     */
    @NotBlank
    private String referenceTableName;
    /**
     * 引用列名
     */
    @NotBlank
    private String referenceColumnName;
    /**
     * 输入列名
     */
    @NotBlank
    private String inputColumn;

    public Datastore getReferenceDatastore() {
        return referenceDatastore;
    }

    public void setReferenceDatastore(Datastore referenceDatastore) {
        this.referenceDatastore = referenceDatastore;
    }

    public String getReferenceSchemaName() {
        return referenceSchemaName;
    }

    public void setReferenceSchemaName(String referenceSchemaName) {
        this.referenceSchemaName = referenceSchemaName;
    }

    public String getReferenceTableName() {
        return referenceTableName;
    }

    public void setReferenceTableName(String referenceTableName) {
        this.referenceTableName = referenceTableName;
    }

    public String getReferenceColumnName() {
        return referenceColumnName;
    }

    public void setReferenceColumnName(String referenceColumnName) {
        this.referenceColumnName = referenceColumnName;
    }

    /**
     * Unlike the pair array in RecordMissingRule, the mapping here is a single input column
     * matched to referenceColumnName.
     */
    public String getInputColumn() {
        return inputColumn;
    }

    public void setInputColumn(String inputColumn) {
        this.inputColumn = inputColumn;
    }

}
