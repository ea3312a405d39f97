/*
 * Runs data quality checks in two forms: column rules over listed tables, and custom SQL rules
 * grouped by datastore and database. Each entry point validates the job, then defaults the buffer
 * size and the deletable flag. It builds analysis jobs per table or per group, sending each rule's
 * output to its own index named from the base index plus "_" plus a running counter. A task worker
 * function runs each table or group, and a summary worker function then receives every index name.
 * The synchronous variants call these functions one after another on the caller's thread; the
 * async variants wrap each task in a WorkerWrapper, make the summary wrapper depend on all of them
 * and let AsyncEngine run them within a timeout on the given pool.
 */
package org.ralvenex.extension.engine;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jd.platform.async.wrapper.WorkerWrapper;
import com.lc.extension.jdasync.AsyncEngine;
import com.lc.extension.jdasync.callback.DefaultCallback;
import com.lc.extension.jdasync.entity.CallbackEntity;
import com.lc.extension.jdasync.entity.DefaultEntity;
import com.lc.extension.jdasync.entity.LogEntity;
import com.lc.extension.jdasync.worker.DefaultWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;

import org.apache.metamodel.UpdateableDataContext;
import org.apache.metamodel.data.DataSet;
import org.apache.metamodel.data.Row;
import org.apache.metamodel.query.Query;
import org.apache.metamodel.schema.Table;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.UpdateableDatastoreConnection;
import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.constants.TaskType;
import org.ralvenex.extension.entity.SqlJobEntity;
import org.ralvenex.extension.entity.SqlRule;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.entity.TableJobEntity;
import org.ralvenex.extension.entity.TableModel;
import org.ralvenex.extension.entity.TableRule;
import org.ralvenex.extension.jdasync.entity.SqlSummaryWorkerEntity;
import org.ralvenex.extension.jdasync.entity.SqlWorkerEntity;
import org.ralvenex.extension.jdasync.entity.TableSummaryWorkerEntity;
import org.ralvenex.extension.jdasync.function.SqlSummaryWorkerFunction;
import org.ralvenex.extension.jdasync.function.SqlWorkerFunction;
import org.ralvenex.extension.jdasync.function.TableSummaryWorkerFunction;
import org.ralvenex.extension.jdasync.function.TableWorkerFunction;
import org.ralvenex.extension.job.AnalysisJdbcHelper;
import org.ralvenex.extension.job.AnalysisJobDispatcher;
import org.ralvenex.extension.job.AnalysisJobHelper;
import org.ralvenex.extension.utils.ValidationUtil;

/**
 * 数据质量检测引擎
 */
public final class QualityEngine {

    /**
     * 执行表字段质量检测-同步-同步
     *
     * @param tableJobEntity 工作实体类
     * @param bufferSize 提交到es的bulk最大批次
     * @param deletable 是否需要先删除es原有的index,如果index不存在,则不会报错
     * @param taskWorkerFunction 每个表字段检测的执行方法
     * @param summaryWorkerFunction 汇总统计每个表字段检测的结果,并支持将结果导出
     * @return 返回检测结果的汇总信息,包括存放es的indexNames,valid检测的个数,warning告警的个数,error异常的个数,哪些name的检测存在异常
     * @throws IOException
     */
    public static SummaryEntity execute(TableJobEntity tableJobEntity, Integer bufferSize, Boolean deletable,
        Function<DefaultEntity<List<AnalysisJobHelper>, Void>, Void> taskWorkerFunction,
        Function<DefaultEntity<TableSummaryWorkerEntity, SummaryEntity>, SummaryEntity> summaryWorkerFunction)
        throws IOException {
        // Validation runs before any field is read, so an invalid job fails before any connection
        // is opened or any worker is built.
        ValidationUtil.validate(tableJobEntity);
        // Null or negative sizes fall back to 100, while zero and positive values pass through
        // unchanged: -5 gives 100, 0 stays 0 and 250 stays 250.
        bufferSize = Objects.isNull(bufferSize) ? 100 : bufferSize < 0 ? 100 : bufferSize;
        deletable = Objects.isNull(deletable) ? true : deletable;
        Datastore esDatastore = tableJobEntity.getWriterElasticSearchDatastore();
        String indexName = tableJobEntity.getIndexName();
        // One log list is shared by every table task and by the summary; synchronizedList
        // serializes appends from workers that may run on different threads.
        List<LogEntity> logs = Collections.synchronizedList(Lists.newArrayList());

        // A null worker function is replaced by TableWorkerFunction, so callers can pass null to
        // get the default per-table behavior.
        taskWorkerFunction = Objects.isNull(taskWorkerFunction) ? new TableWorkerFunction() : taskWorkerFunction;
        String taskId = tableJobEntity.getTaskId();
        Datastore sourceDatastore = tableJobEntity.getSourceDatastore();
        String schemaName = tableJobEntity.getDb();
        // Index names are added in creation order across all tables and handed to the summary
        // worker, which needs the complete list to find every rule's results.
        List<String> indexNames = new ArrayList<>();
        List<TableModel> tables = tableJobEntity.getTalbes();
        // execute
        int idx = 0;
        // The case-insensitive TreeMap makes table names that differ only in case share one count
        // entry, and the later count overwrites the earlier one.
        Map<String, Long> tableTotalCountMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
        for (TableModel table : tables) {
            String tableName = table.getTableName();
            // Row counts are taken on the calling thread before any job is built, so a failed
            // count aborts the whole run with a RuntimeException.
            getTotalCount(sourceDatastore, schemaName, tableName, tableTotalCountMap);
            String[] columns = table.getColumns().toArray(new String[] {});
            String pkColumn = table.getPkColumn();
            List<TableRule> rules = table.getRules();
            List<AnalysisJobHelper> analysisJobs = Lists.newArrayList();
            // One shared helper collects every non-uniqueness rule of this table; it is added to
            // the list first and stays there even when every rule of the table is a uniqueness
            // rule.
            AnalysisJobHelper analysisJobHelper = AnalysisJobHelper.build()
                .withDatastore(sourceDatastore);
            analysisJobs.add(analysisJobHelper);
            for (TableRule rule : rules) {
                // A fresh random component name per rule links the rule's filter to its outcome
                // and keeps rules apart when several target the same table.
                String componentName = UUID.randomUUID().toString();
                // The counter is not reset per table, so index names are unique across the whole
                // job: with base "dq", a table with two rules yields dq_0 and dq_1, and the next
                // table starts at dq_2.
                String writeToIndexName = indexName + "_" + idx;
                indexNames.add(writeToIndexName);
                // Uniqueness rules get their own job from createUniquenessJob, which is given the
                // schema, table and columns directly; every other rule is added to the shared
                // helper.
                if (SupportedComponents.UNIQUENESS.equals(rule.getCheckComponent())) {
                    AnalysisJobHelper uniquenessAnalysisJobHelper = AnalysisJobDispatcher
                        .createUniquenessJob(sourceDatastore, rule, taskId, schemaName, tableName, columns, pkColumn,
                            componentName, esDatastore, writeToIndexName);
                    analysisJobs.add(uniquenessAnalysisJobHelper);
                } else {
                    // Only the shared helper receives the table's source columns, and only when a
                    // non-uniqueness rule reaches this branch.
                    analysisJobHelper.withSourceColumns(schemaName, tableName, columns);
                    AnalysisJobDispatcher.createJob(analysisJobHelper, rule, taskId, tableName, pkColumn, componentName,
                        esDatastore, writeToIndexName);
                }
                idx++;
            }
            // The task runs only after all of the table's rules are registered, and the table name
            // labels the entity so log entries can be traced back to it.
            taskWorkerFunction.apply(new DefaultEntity(analysisJobs, tableName, logs));
        }
        // A null summary function is replaced by TableSummaryWorkerFunction.
        summaryWorkerFunction =
            Objects.isNull(summaryWorkerFunction) ? new TableSummaryWorkerFunction() : summaryWorkerFunction;

        // The summary runs only after every table task has returned, because the calls are
        // sequential. It receives the full index list and the row counts, and its result is
        // returned as is.
        SummaryEntity summaryEntity = summaryWorkerFunction
            .apply(new DefaultEntity(
                new TableSummaryWorkerEntity(bufferSize, deletable, esDatastore, indexName, indexNames,
                    tableTotalCountMap), "summary", logs));
        return summaryEntity;
    }


    /**
     * 执行表字段质量检测-同步-异步
     *
     * @param tableJobEntity 工作实体类
     * @param bufferSize 提交到es的bulk最大批次
     * @param deletable 是否需要先删除es原有的index,如果index不存在,则不会报错
     * @param timeoutMs 超时时间
     * @param threadPoolExecutor 线程池
     * @param taskWorkerFunction 每个表字段检测的执行方法
     * @param summaryWorkerFunction 汇总统计每个表字段检测的结果,并支持将结果导出
     * @param taskCallbackFunction 任务执行前,执行后和失败的callback处理方法
     * @param summaryCallbackFunction summary执行前,执行后和失败的callback处理方法
     * @throws IOException
     */
    public static void executeAsync(TableJobEntity tableJobEntity, Integer bufferSize, Boolean deletable, long timeoutMs,
        ThreadPoolExecutor threadPoolExecutor,
        Function<DefaultEntity<List<AnalysisJobHelper>, Void>, Void> taskWorkerFunction,
        Function<DefaultEntity<TableSummaryWorkerEntity, SummaryEntity>, SummaryEntity> summaryWorkerFunction,
        Function<CallbackEntity<List<AnalysisJobHelper>, Void>, Void> taskCallbackFunction,
        Function<CallbackEntity<TableSummaryWorkerEntity, SummaryEntity>, SummaryEntity> summaryCallbackFunction)
        throws IOException, ExecutionException, InterruptedException {
        ValidationUtil.validate(tableJobEntity);
        bufferSize = Objects.isNull(bufferSize) ? 100 : bufferSize < 0 ? 100 : bufferSize;
        deletable = Objects.isNull(deletable) ? true : deletable;
        Datastore esDatastore = tableJobEntity.getWriterElasticSearchDatastore();
        String indexName = tableJobEntity.getIndexName();
        List<String> indexNames = new ArrayList<>();
        List<LogEntity> logs = Collections.synchronizedList(Lists.newArrayList());
        // Task wrappers collect here; the summary wrapper is appended last, after its dependency
        // array has been taken from this list.
        List<WorkerWrapper> workerWrappers = Lists.newArrayList();

        taskWorkerFunction = Objects.isNull(taskWorkerFunction) ? new TableWorkerFunction() : taskWorkerFunction;
        String taskId = tableJobEntity.getTaskId();
        Datastore sourceDatastore = tableJobEntity.getSourceDatastore();
        String schemaName = tableJobEntity.getDb();
        List<TableModel> tables = tableJobEntity.getTalbes();
        // execute
        int idx = 0;
        Map<String, Long> tableTotalCountMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
        for (TableModel table : tables) {
            String tableName = table.getTableName();
            // Counts are still taken on the calling thread here, so the count map is complete
            // before any async worker starts.
            getTotalCount(sourceDatastore, schemaName, tableName, tableTotalCountMap);
            String[] columns = table.getColumns().toArray(new String[] {});
            String pkColumn = table.getPkColumn();
            List<TableRule> rules = table.getRules();
            List<AnalysisJobHelper> analysisJobs = Lists.newArrayList();
            AnalysisJobHelper analysisJobHelper = AnalysisJobHelper.build()
                .withDatastore(sourceDatastore);
            analysisJobs.add(analysisJobHelper);
            for (TableRule rule : rules) {
                String componentName = UUID.randomUUID().toString();
                String writeToIndexName = indexName + "_" + idx;
                indexNames.add(writeToIndexName);
                if (SupportedComponents.UNIQUENESS.equals(rule.getCheckComponent())) {
                    AnalysisJobHelper uniquenessAnalysisJobHelper = AnalysisJobDispatcher
                        .createUniquenessJob(sourceDatastore, rule, taskId, schemaName, tableName, columns, pkColumn,
                            componentName, esDatastore, writeToIndexName);
                    analysisJobs.add(uniquenessAnalysisJobHelper);
                } else {
                    analysisJobHelper.withSourceColumns(schemaName, tableName, columns);
                    AnalysisJobDispatcher.createJob(analysisJobHelper, rule, taskId, tableName, pkColumn, componentName,
                        esDatastore, writeToIndexName);
                }
                idx++;
            }
            // Each table becomes one task entity holding its job list and table name, plus the
            // shared log list.
            DefaultEntity<List<AnalysisJobHelper>, Void> taskEntity = new DefaultEntity(analysisJobs, tableName, logs);
            DefaultWorker<List<AnalysisJobHelper>, Void> taskWorker = new DefaultWorker(taskWorkerFunction);
            DefaultCallback<List<AnalysisJobHelper>, Void> taskCallback = new DefaultCallback(taskCallbackFunction);
            // The wrapper joins worker, callback and parameter so AsyncEngine can run the task and
            // report its start, success or failure through the callback function.
            WorkerWrapper<DefaultEntity<List<AnalysisJobHelper>, Void>, Void> taskWorkerWrapper =
                new WorkerWrapper.Builder().worker(taskWorker).callback(taskCallback).param(taskEntity).build();
            workerWrappers.add(taskWorkerWrapper);
        }
        // The default summary function applies the same way as in the synchronous variant.
        summaryWorkerFunction =
            Objects.isNull(summaryWorkerFunction) ? new TableSummaryWorkerFunction() : summaryWorkerFunction;
        TableSummaryWorkerEntity summaryWorkerEntity =
            new TableSummaryWorkerEntity(bufferSize, deletable, esDatastore, indexName, indexNames, tableTotalCountMap);
        DefaultEntity<TableSummaryWorkerEntity, SummaryEntity> summaryEntity =
            new DefaultEntity(summaryWorkerEntity, "summary", logs);
        DefaultWorker<TableSummaryWorkerEntity, SummaryEntity> summaryWorker = new DefaultWorker(summaryWorkerFunction);
        DefaultCallback<TableSummaryWorkerEntity, SummaryEntity> summaryCallback =
            new DefaultCallback(summaryCallbackFunction);
        // The dependency array is copied before the summary wrapper joins the list, so the summary
        // waits for every table task and never depends on itself.
        WorkerWrapper<DefaultEntity<TableSummaryWorkerEntity, SummaryEntity>, SummaryEntity> summaryWorkerWrapper =
            new WorkerWrapper.Builder().worker(summaryWorker).callback(summaryCallback).param(summaryEntity)
                .depend(workerWrappers.toArray(new WorkerWrapper[] {})).build();
        workerWrappers.add(summaryWorkerWrapper);

        // Execution is handed to AsyncEngine with the timeout and pool; this method returns
        // nothing, so the summary's result reaches the caller only through the summary callback.
        AsyncEngine.execute(timeoutMs, threadPoolExecutor, workerWrappers);
    }


    /**
     * Counts rows with a "count(0)" query aliased cnt and records the result under the table name
     * in the shared map.
     */
    private static void getTotalCount(Datastore sourceDatastore, String schemaName, String tableName,
        Map<String, Long> tableTotalCountMap) {
        // The connection is cast to UpdateableDatastoreConnection; a failed cast happens inside
        // the try, so it is wrapped like any other failure below.
        try (UpdateableDatastoreConnection con = (UpdateableDatastoreConnection) sourceDatastore.openConnection()) {
            // The schema navigator resolves the schema and table names into the MetaModel table
            // that the query selects from.
            Table table = con.getSchemaNavigator().convertToTable(schemaName, tableName);
            UpdateableDataContext dataContext = con.getUpdateableDataContext();
            Query query = new Query();
            query.from(table);
            query.select("count(0)", "cnt");
            try (DataSet dataSet = dataContext.executeQuery(query)) {
                // An empty result set leaves the map without an entry for this table.
                if (dataSet.next()) {
                    Row row = dataSet.getRow();
                    Object cntObj = row.getValue(0);
                    // Parsing goes through toString so any numeric type returned by the driver
                    // works; a value that is not a whole number throws here and is wrapped below.
                    long cnt = Long.valueOf(cntObj.toString());
                    tableTotalCountMap.put(tableName, cnt);
                }
            }
        } catch (Exception e) {
            // Every checked or unchecked failure becomes a RuntimeException, which stops the
            // calling execute method before any job runs.
            throw new RuntimeException(e);
        }
    }


    /**
     * 执行自定义SQL质量规则-同步-同步
     *
     * @param sqlJobEntity 工作实体类
     * @param bufferSize 提交到es的bulk最大批次
     * @param deletable 是否需要先删除es原有的index,如果index不存在,则不会报错
     * @param taskWorkerFunction 每个表字段检测的执行方法
     * @param summaryWorkerFunction 汇总统计每个表字段检测的结果,并支持将结果导出
     * @return 返回检测结果的汇总信息,包括存放es的indexNames,valid检测的个数,warning告警的个数,error异常的个数,哪些name的检测存在异常
     */
    public static SummaryEntity execute(SqlJobEntity sqlJobEntity, Integer bufferSize, Boolean deletable,
            Function<DefaultEntity<SqlWorkerEntity, Void>, Void> taskWorkerFunction,
            Function<DefaultEntity<SqlSummaryWorkerEntity, Void>, Void> summaryWorkerFunction) {
        ValidationUtil.validate(sqlJobEntity);
        bufferSize = Objects.isNull(bufferSize) ? 100 : bufferSize < 0 ? 100 : bufferSize;
        deletable = Objects.isNull(deletable) ? true : deletable;
        Datastore esDatastore = sqlJobEntity.getWriterElasticSearchDatastore();
        String indexName = sqlJobEntity.getIndexName();
        // One SummaryEntity is created up front and shared by every group's worker entity, so task
        // workers can record into it; this same instance is returned.
        SummaryEntity summaryEntity = new SummaryEntity(TaskType.SQL, sqlJobEntity.getTaskId(), indexName);
        List<LogEntity> logs = Collections.synchronizedList(Lists.newArrayList());
        // workerFunction
        taskWorkerFunction = Objects.isNull(taskWorkerFunction) ? new SqlWorkerFunction() : taskWorkerFunction;
        // parameter
        String taskId = sqlJobEntity.getTaskId();
        List<SqlRule> rules = sqlJobEntity.getRules();
        // Rules are grouped by datastore name and database so that each group runs through a
        // single JDBC helper.
        Map<String, List<SqlRule>> map = createRuleMap(rules);
        List<String> indexNames = new ArrayList<>();
        // 按组生成AnalysisJob,并提交执行
        Set<Map.Entry<String, List<SqlRule>>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, List<SqlRule>>> ruleIterator = entrySet.iterator();
        // As in the table path, the counter spans all groups, and because group order is sorted by
        // key, the index numbers follow that sorted order rather than the input order.
        int idx = 0;
        while (ruleIterator.hasNext()) {
            Map.Entry<String, List<SqlRule>> entry = ruleIterator.next();
            List<SqlRule> values = entry.getValue();
            // The first rule's datastore and database stand for the whole group; this holds
            // because every rule in a group shares the same grouping key, and a group always has
            // at least one rule.
            Datastore datastore = values.get(0).getDatastore();
            String schemaName = values.get(0).getDb();
            AnalysisJdbcHelper analysisJdbcHelper = AnalysisJdbcHelper.build()
                .withDatastore(datastore)
                .withSchema(schemaName);
            for (SqlRule rule : values) {
                String componentName = UUID.randomUUID().toString();
                String writeToIndexName = indexName + "_" + idx;
                indexNames.add(writeToIndexName);
                // Each rule adds a JDBC filter, an Elasticsearch writer and an outcome, all tied
                // together by the component name; the index name doubles as the writer's name.
                analysisJdbcHelper
                    .withJdbcFilter(componentName, rule.getCheckComponent().getTag(), rule.getRuleName(), rule.getCheckSql(), rule.getCountSql())
                    .withElasticSearchWriter(writeToIndexName, esDatastore, writeToIndexName, taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), rule.getUniqueField(), bufferSize)
                    .withOutcome(componentName, writeToIndexName);
                idx++;
            }
            // The group key labels the task entity, and groups run one after another on the
            // calling thread.
            taskWorkerFunction.apply(new DefaultEntity(new SqlWorkerEntity(summaryEntity, analysisJdbcHelper), entry.getKey(), logs));
        }
        summaryWorkerFunction = Objects.isNull(summaryWorkerFunction) ? new SqlSummaryWorkerFunction() : summaryWorkerFunction;
        // The summary function's return value is ignored; callers get the shared summaryEntity
        // that the workers filled.
        summaryWorkerFunction.apply(new DefaultEntity(new SqlSummaryWorkerEntity(bufferSize, deletable, esDatastore, indexName, indexNames, summaryEntity), "summary", logs));
        return summaryEntity;
    }

    /**
     * 执行自定义SQL质量规则-同步-异步
     *
     * @param sqlJobEntity 工作实体类
     * @param bufferSize 提交到es的bulk最大批次
     * @param deletable 是否需要先删除es原有的index,如果index不存在,则不会报错
     * @param timeoutMs 超时时间
     * @param threadPoolExecutor 线程池
     * @param taskWorkerFunction 每个表字段检测的执行方法
     * @param summaryWorkerFunction 汇总统计每个表字段检测的结果,并支持将结果导出
     * @param taskCallbackFunction 任务执行前,执行后和失败的callback处理方法
     * @param summaryCallbackFunction summary执行前,执行后和失败的callback处理方法
     */
    public static void executeAsync(SqlJobEntity sqlJobEntity, Integer bufferSize, Boolean deletable, long timeoutMs,
            ThreadPoolExecutor threadPoolExecutor,
            Function<DefaultEntity<SqlWorkerEntity, Void>, Void> taskWorkerFunction,
            Function<DefaultEntity<SqlSummaryWorkerEntity, Void>, Void> summaryWorkerFunction,
            Function<CallbackEntity<SqlWorkerEntity, Void>, Void> taskCallbackFunction,
            Function<CallbackEntity<SqlSummaryWorkerEntity, Void>, Void> summaryCallbackFunction) throws ExecutionException, InterruptedException {
        ValidationUtil.validate(sqlJobEntity);
        bufferSize = Objects.isNull(bufferSize) ? 100 : bufferSize < 0 ? 100 : bufferSize;
        deletable = Objects.isNull(deletable) ? true : deletable;
        Datastore esDatastore = sqlJobEntity.getWriterElasticSearchDatastore();
        String indexName = sqlJobEntity.getIndexName();
        // The shared SummaryEntity is filled by workers on pool threads; this method returns
        // nothing, so results reach the caller only through the callback functions.
        SummaryEntity summaryEntity = new SummaryEntity(TaskType.SQL, sqlJobEntity.getTaskId(), indexName);
        List<String> indexNames = new ArrayList<>();
        List<LogEntity> logs = Collections.synchronizedList(Lists.newArrayList());
        List<WorkerWrapper> workerWrappers = Lists.newArrayList();
        // workerFunction
        taskWorkerFunction = Objects.isNull(taskWorkerFunction) ? new SqlWorkerFunction() : taskWorkerFunction;
        // parameter
        String taskId = sqlJobEntity.getTaskId();
        List<SqlRule> rules = sqlJobEntity.getRules();
        // Grouping and index numbering match the synchronous SQL variant, so both assign the same
        // index names to the same rules.
        Map<String, List<SqlRule>> map = createRuleMap(rules);
        // 按组生成AnalysisJob,并提交执行
        Set<Map.Entry<String, List<SqlRule>>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, List<SqlRule>>> ruleIterator = entrySet.iterator();
        int idx = 0;
        while (ruleIterator.hasNext()) {
            Map.Entry<String, List<SqlRule>> entry = ruleIterator.next();
            List<SqlRule> values = entry.getValue();
            Datastore datastore = values.get(0).getDatastore();
            String schemaName = values.get(0).getDb();
            AnalysisJdbcHelper analysisJdbcHelper = AnalysisJdbcHelper.build()
                .withDatastore(datastore)
                .withSchema(schemaName);
            for (SqlRule rule : values) {
                String componentName = UUID.randomUUID().toString();
                String writeToIndexName = indexName + "_" + idx;
                indexNames.add(writeToIndexName);
                analysisJdbcHelper
                    .withJdbcFilter(componentName, rule.getCheckComponent().getTag(), rule.getRuleName(), rule.getCheckSql(), rule.getCountSql())
                    .withElasticSearchWriter(writeToIndexName, esDatastore, writeToIndexName, taskId, rule.getCheckComponent().getTag(), rule.getRuleId(), rule.getWeighting(), rule.getUniqueField(), bufferSize)
                    .withOutcome(componentName, writeToIndexName);
                idx++;
            }
            // Every group's worker entity points to the same SummaryEntity, so concurrent groups
            // write into one shared object.
            SqlWorkerEntity sqlWorkerEntity = new SqlWorkerEntity(summaryEntity, analysisJdbcHelper);
            DefaultEntity<SqlWorkerEntity, Void> taskEntity = new DefaultEntity(sqlWorkerEntity, entry.getKey(), logs);
            DefaultWorker<SqlWorkerEntity, Void> taskWorker = new DefaultWorker(taskWorkerFunction);
            DefaultCallback<SqlWorkerEntity, Void> taskCallback = new DefaultCallback(taskCallbackFunction);
            WorkerWrapper<DefaultEntity<SqlWorkerEntity, Void>, Void> taskWorkerWrapper =
                    new WorkerWrapper.Builder().worker(taskWorker).callback(taskCallback).param(taskEntity).build();
            workerWrappers.add(taskWorkerWrapper);
        }
        // summary
        summaryWorkerFunction = Objects.isNull(summaryWorkerFunction) ? new SqlSummaryWorkerFunction() : summaryWorkerFunction;
        SqlSummaryWorkerEntity summaryWorkerEntity = new SqlSummaryWorkerEntity(bufferSize, deletable, esDatastore, indexName, indexNames, summaryEntity);
        DefaultEntity<SqlSummaryWorkerEntity, Void> summarySqlEntity = new DefaultEntity(summaryWorkerEntity, "summary", logs);
        DefaultWorker<SqlSummaryWorkerEntity, Void> summaryWorker = new DefaultWorker(summaryWorkerFunction);
        DefaultCallback<SqlSummaryWorkerEntity, Void> summaryCallback = new DefaultCallback(summaryCallbackFunction);
        // As with tables, the summary depends on a copy of the task wrappers taken before it is
        // added to the list, so it runs only after every group finishes.
        WorkerWrapper<DefaultEntity<SqlSummaryWorkerEntity, Void>, Void> summaryWorkerWrapper =
                new WorkerWrapper.Builder().worker(summaryWorker).callback(summaryCallback).param(summarySqlEntity)
                        .depend(workerWrappers.toArray(new WorkerWrapper[] {})).build();
        workerWrappers.add(summaryWorkerWrapper);

        // All group tasks and the summary are handed to AsyncEngine with the timeout and pool.
        AsyncEngine.execute(timeoutMs, threadPoolExecutor, workerWrappers);
    }

    /**
     * 按数据源名称和数据库生成Sql质量规则的分组
     */
    private static Map<String, List<SqlRule>> createRuleMap(List<SqlRule> rules) {
        // Keys compare without case, so "Ds.Sales" and "ds.sales" merge into one group; iteration
        // is in sorted key order, so rules given for "b.x" then "a.y" put the "a.y" group first.
        Map<String, List<SqlRule>> map = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
        for (SqlRule rule : rules) {
            Datastore datastore = rule.getDatastore();
            String db = rule.getDb();
            // The key joins the datastore name and the database with a dot; string concatenation
            // turns a null database into the text "null".
            String key = datastore.getName() + "." + db;
            // A new list is used only when the key is absent, and putting it back registers it on
            // first use; later rules append to the stored list.
            List<SqlRule> values = map.getOrDefault(key, new ArrayList<>());
            values.add(rule);
            map.put(key, values);
        }
        return map;
    }

}
