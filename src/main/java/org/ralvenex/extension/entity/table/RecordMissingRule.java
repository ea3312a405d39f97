/*
 * Identifies a reference table by datastore, schema name and table name, and maps input columns to
 * columns of that table through an array of left/right pairs. All four fields are required.
 */
package org.ralvenex.extension.entity.table;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.tuple.Pair;
import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.entity.TableRule;

/**
 * 记录缺失规则
 *
 */
public class RecordMissingRule extends TableRule implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotNull
    private Datastore referenceDatastore;
    @NotBlank
    private String referenceSchemaName;
    @NotBlank
    private String referenceTableName;
    /**
     * 和引用数据源配置字段映射
     * 如：
     * inputColumns[0]:{left:key1,right:id}
     * inputColumns[1]:{left:key2,right:code}
     */
    @NotNull
    private Pair<String, String>[] inputColumns;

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

    public Pair<String, String>[] getInputColumns() {
        return inputColumns;
    }

    public void setInputColumns(Pair<String, String>[] inputColumns) {
        this.inputColumns = inputColumns;
    }

}
