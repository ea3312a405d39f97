/*
 * Pairs a SummaryEntity with the AnalysisJdbcHelper whose results SqlWorkerFunction appends to it
 * as details.
 */
package org.ralvenex.extension.jdasync.entity;

import java.io.Serializable;

import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.job.AnalysisJdbcHelper;

public class SqlWorkerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared with the caller: SqlWorkerFunction adds details to this same object, as returned by
     * the getter.
     */
    private SummaryEntity summaryEntity;
    /**
     * SqlWorkerFunction calls run() on this helper and then reads its result queue.
     */
    private AnalysisJdbcHelper analysisJdbcHelper;

    public SqlWorkerEntity(SummaryEntity summaryEntity,AnalysisJdbcHelper analysisJdbcHelper) {
        this.summaryEntity = summaryEntity;
        this.analysisJdbcHelper = analysisJdbcHelper;
    }

    public SummaryEntity getSummaryEntity() {
        return summaryEntity;
    }

    public void setSummaryEntity(SummaryEntity summaryEntity) {
        this.summaryEntity = summaryEntity;
    }

    public AnalysisJdbcHelper getAnalysisJdbcHelper() {
        return analysisJdbcHelper;
    }

    public void setAnalysisJdbcHelper(AnalysisJdbcHelper analysisJdbcHelper) {
        this.analysisJdbcHelper = analysisJdbcHelper;
    }
}
