/*
 * Carries the summary settings of SummaryWorkerEntity plus a SummaryEntity for the SQL summary
 * step.
 */
package org.ralvenex.extension.jdasync.entity;

import java.util.List;

import org.ralvenex.connection.Datastore;
import org.ralvenex.extension.entity.SummaryEntity;

public class SqlSummaryWorkerEntity extends SummaryWorkerEntity {
    private static final long serialVersionUID = 1L;

    /**
     * SqlSummaryWorkerFunction reads this only to log it as JSON at debug level; the summary call
     * does not use it.
     */
    private SummaryEntity summaryEntity;

    public SqlSummaryWorkerEntity(Integer bufferSize, Boolean deletable, Datastore esDatastore, String indexName, List<String> indexNames, SummaryEntity summaryEntity) {
        super(bufferSize, deletable, esDatastore, indexName, indexNames);
        this.summaryEntity = summaryEntity;
    }

    public SummaryEntity getSummaryEntity() {
        return summaryEntity;
    }

    public void setSummaryEntity(SummaryEntity summaryEntity) {
        this.summaryEntity = summaryEntity;
    }
}
