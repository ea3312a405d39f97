/*
 * Writes pages of ResultEntity rows into the datastore for SQL tasks, on top of an inherited
 * Elasticsearch engine. A save first rebuilds the schema, the datastore and the target columns for
 * the given schema name through inherited methods. It then cuts the rows into pages of bufferSize
 * and inserts each page in one MetaModel batch update over a fresh connection. updationable
 * reports false and mergeTagData leaves both entities untouched.
 */
package org.ralvenex.extension.elasticsearch;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.metamodel.BatchUpdateScript;
import org.apache.metamodel.UpdateableDataContext;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;
import org.ralvenex.extension.constants.TaskType;
import org.ralvenex.extension.entity.ResultEntity;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticSearchEngineForSql
        extends AbstractElasticSearchEngine {
    private static final Logger logger = LoggerFactory.getLogger(ElasticSearchEngineForSql.class);

    @NotBlank
    private String name;

    @NotBlank
    private String schemaName;


    @NotBlank
    private String taskId;

    @NotBlank
    private String tag;

    @NotBlank
    private String ruleId;

    @NotNull
    private Float weighting;

    @NotBlank
    private String sourceTablePkColumnName;


    /**
     * Read in this class only by getBufferSize; saveDatas pages by its own bufferSize argument
     * instead.
     */
    private int bufferSize;

    public ElasticSearchEngineForSql(final UpdateableDatastore datastore) {
        super(datastore);
        // A random UUID becomes the name, so an instance built from a datastore alone still has a
        // non-null name.
        name = UUID.randomUUID().toString();
    }

    public ElasticSearchEngineForSql(final String name, final UpdateableDatastore datastore,
                                     final String schemaName, final String taskId, final String tag,
                                     final String ruleId, final Float weighting,
                                     final String sourceTablePkColumnName, final int bufferSize) {
        super(datastore);
        // Null or empty names fall back to a random UUID, while a blank name such as a single
        // space is kept as given.
        this.name = Objects.isNull(name) || name.length() == 0 ? UUID.randomUUID().toString() : name;
        this.schemaName = schemaName;
        this.taskId = taskId;
        this.tag = tag;
        this.ruleId = ruleId;
        this.weighting = weighting;
        this.sourceTablePkColumnName = sourceTablePkColumnName;
        this.bufferSize = bufferSize;
    }

    @Override
    protected boolean updationable() {
        return false;
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.SQL;
    }

    public String getName() {
        return name;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTag() {
        return tag;
    }

    public String getRuleId() {
        return ruleId;
    }

    public Float getWeighting() {
        return weighting;
    }

    public String getSourceTablePkColumnName() {
        return sourceTablePkColumnName;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void saveDatas(final String schemaName, final List<ResultEntity> datas,
                          final int bufferSize) {
        // Uses the client returned by the inherited getRestHighLevelClient.
        this.saveDatas(getRestHighLevelClient(), schemaName, datas, bufferSize);
    }

    public void saveDatas(final RestHighLevelClient restHighLevelClient, final String schemaName,
                          final List<ResultEntity> datas, final int bufferSize) {
        // Schema, datastore and target columns are rebuilt before the rows are counted, so this
        // preparation runs even for an empty list. Any failure here is rethrown as a
        // RuntimeException that wraps the cause.
        try {
            this.rebuildSchema(schemaName, false);
            this.rebuildDatastore(schemaName);
            this.parseTargetColumns(schemaName, "_doc");
        } catch (
                Exception e) {
            throw new RuntimeException(e);
        }

        int total = datas.size();
        if (total == 0) {
            return;
        }
        int startIndex = 0;
        // Ceiling division: 250 rows with bufferSize 100 give 2 + 1 = 3 pages, and 200 rows give
        // exactly 2. bufferSize must be positive, because zero throws ArithmeticException on this
        // line.
        int page = total / bufferSize + (total % bufferSize > 0 ? 1 : 0);

        for (int currentPage = 0; currentPage < page; currentPage++) {
            List<ResultEntity> subdatas = null;
            // The last page takes whatever remains, so 250 rows at size 100 are cut into the
            // slices [0,100), [100,200) and [200,250).
            if (currentPage == page - 1) {
                // subList returns views backed by datas, so the caller's list must not change
                // structurally until saving finishes.
                subdatas = datas.subList(startIndex, datas.size());
            } else {
                subdatas = datas.subList(startIndex, startIndex + bufferSize);
            }
            this.saveDatas(restHighLevelClient, schemaName, subdatas);
            startIndex += bufferSize;
        }
    }

    private void saveDatas(final RestHighLevelClient restHighLevelClient, final String schemaName,
                           final Iterable<ResultEntity> buffer) {
        // The guard means the column array is formatted only when debug output is on;
        // targetColumns is an inherited field.
        if (logger.isDebugEnabled()) {
            logger.debug("Inserting into columns: {}", Arrays.toString(targetColumns));
        }
        // try-with-resources closes the connection after each page, so every page opens its own
        // connection.
        try (final UpdateableDatastoreConnection con = this.datastore.openConnection()) {
            final UpdateableDataContext dc = con.getUpdateableDataContext();
            // The cast selects BatchUpdateScript, so MetaModel may run all inserts of this page as
            // one batch. Each row goes through the inherited insertInto.
            dc.executeUpdate((BatchUpdateScript) callback -> {
                for (final ResultEntity rowData : buffer) {
                    this.insertInto(callback, rowData);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void mergeTagData(final ResultEntity rowData, final ResultEntity oldResultEntity) {
        //We didn't update for sql dataset.
    }
}
