/*
 * Accumulates, for one table, a list of data ids, a parallel list of per-id document counts and a
 * running total of those counts; add keeps the three in step, so index i of dataIds matches index
 * i of docCounts.
 */
package org.ralvenex.extension.entity;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class BucketEntry  implements Serializable {

    private static final long serialVersionUID = 1L;
    private String tableName;
    private List<String> dataIds = Lists.newArrayList();
    private List<Long> docCounts = Lists.newArrayList();
    private Long docCount = 0L;

    public BucketEntry(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }

    public List<Long> getDocCounts() {
        return docCounts;
    }

    public void setDocCounts(List<Long> docCounts) {
        this.docCounts = docCounts;
    }

    public Long getDocCount() {
        return docCount;
    }

    public void setDocCount(long docCount) {
        this.docCount = docCount;
    }
    /**
     * Appends to both lists and adds to the total, e.g. add("a", 3) then add("b", 4) gives
     * docCount 7; the setters each replace one field on its own without updating the others.
     */
    public void add(String dataId, long docCount) {
        this.dataIds.add(dataId);
        this.docCounts.add(docCount);
        this.docCount += docCount;
    }
}
