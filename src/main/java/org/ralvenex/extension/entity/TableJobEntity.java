/*
 * Describes a table job that adds the source datastore, a db name and the list of table models to
 * check; its task type "table" feeds the default index name.
 */
package org.ralvenex.extension.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.constants.TaskType;

public class TableJobEntity extends JobEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    @NotNull
    private Datastore sourceDatastore;
    @NotBlank
    private String db;
    @NotEmpty
    @Valid
    private List<TableModel> talbes = new ArrayList<>();

    public Datastore getSourceDatastore() {
        return sourceDatastore;
    }

    public void setSourceDatastore(Datastore sourceDatastore) {
        this.sourceDatastore = sourceDatastore;
    }

    public String getDb() {
        return db;
    }

    public void setDb(String db) {
        this.db = db;
    }

    public List<TableModel> getTalbes() {
        return talbes;
    }

    public void setTalbes(List<TableModel> talbes) {
        this.talbes = talbes;
    }

    /**
     * Recreates the list if setTalbes left it null and ignores a null model, so repeated calls
     * never add null entries.
     */
    public void addTalbe(TableModel tableModel) {
        if (Objects.isNull(talbes)) {
            talbes = new ArrayList<>();
        }
        if (Objects.nonNull(tableModel)) {
            talbes.add(tableModel);
        }
    }

    @Override
    protected String getTaskType() {
        return TaskType.TABLE.getType();
    }
}
