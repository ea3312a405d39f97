/*
 * Holds the settings that the summary worker functions pass to the search engine's summary call:
 * the target index name, the index names to summarise, a buffer size and a deletable flag, plus
 * the datastore to connect through.
 */
package org.ralvenex.extension.jdasync.entity;

import java.io.Serializable;
import java.util.List;

import org.ralvenex.connection.Datastore;

public class SummaryWorkerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer bufferSize;
    private Boolean deletable;
    /**
     * Both summary functions cast this to UpdateableDatastore, so any other Datastore fails with
     * ClassCastException.
     */
    private Datastore esDatastore;
    private String indexName;
    /**
     * Converted to an array on every summary call, so it must not be null.
     */
    private List<String> indexNames;

    public SummaryWorkerEntity(Integer bufferSize, Boolean deletable, Datastore esDatastore, String indexName, List<String> indexNames) {
        this.bufferSize = bufferSize;
        this.deletable = deletable;
        this.esDatastore = esDatastore;
        this.indexName = indexName;
        this.indexNames = indexNames;
    }

    public Integer getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(Integer bufferSize) {
        this.bufferSize = bufferSize;
    }

    public Boolean getDeletable() {
        return deletable;
    }

    public void setDeletable(Boolean deletable) {
        this.deletable = deletable;
    }

    public Datastore getEsDatastore() {
        return esDatastore;
    }

    public void setEsDatastore(Datastore esDatastore) {
        this.esDatastore = esDatastore;
    }

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public List<String> getIndexNames() {
        return indexNames;
    }

    public void setIndexNames(List<String> indexNames) {
        this.indexNames = indexNames;
    }
}
