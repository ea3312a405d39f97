/*
 * Extends the summary settings with per-table total counts that are used to complete the summary
 * details.
 */
package org.ralvenex.extension.jdasync.entity;

import java.util.List;
import java.util.Map;

import org.ralvenex.connection.Datastore;

public class TableSummaryWorkerEntity extends SummaryWorkerEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Looked up by each detail's table name in TableSummaryWorkerFunction; a table absent from the
     * map gets a total count of 0.
     */
    private Map<String, Long> tableTotalCountMap;

    public TableSummaryWorkerEntity(Integer bufferSize, Boolean deletable, Datastore esDatastore,
                                    String indexName, List<String> indexNames, Map<String, Long> tableTotalCountMap) {
        super(bufferSize, deletable, esDatastore, indexName, indexNames);
        this.tableTotalCountMap = tableTotalCountMap;
    }

    public Map<String, Long> getTableTotalCountMap() {
        return tableTotalCountMap;
    }

    public void setTableTotalCountMap(Map<String, Long> tableTotalCountMap) {
        this.tableTotalCountMap = tableTotalCountMap;
    }
}
