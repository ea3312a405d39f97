/*
 * Turns a task summary into a quality report of weighted scores. Each succeeded rule detail
 * becomes a ScoreEntity whose pass percentage comes from its error and total counts; the scores
 * are then grouped by table and by rule type. The report gets a task-wide score, one score per
 * table and one per rule type, each the weight-averaged pass percentage of its group. For task
 * types other than SQL and ETL the per-table error figure comes from an Elasticsearch count query,
 * while SQL and ETL tasks sum the rules' error counts instead.
 */
package org.ralvenex.extension.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.ralvenex.extension.constants.TaskType;
import org.ralvenex.extension.elasticsearch.ElasticSearchQueryBuilder;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.entity.report.ReportEntity;
import org.ralvenex.extension.entity.report.ScoreEntity;
import org.ralvenex.extension.entity.report.ScoreRecordEntity;
import org.ralvenex.extension.entity.report.TableScoreEntity;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

public class FormulaHelper {


    /**
     * Builds the scores, groups them, then computes the report; as it goes, the data-id list of
     * every included summary detail is emptied, and a failed count query surfaces as a
     * RuntimeException.
     */
    public static ReportEntity report(RestHighLevelClient restHighLevelClient, SummaryEntity summaryEntity) {
        List<ScoreEntity> scoreEntitys = createScoreEntitys(summaryEntity);

        ScoreRecordEntity scoreRecordEntity = createScoreRecordEntity(scoreEntitys);

        return createReportEntity(restHighLevelClient, summaryEntity, scoreRecordEntity);
    }

    private static List<ScoreEntity> createScoreEntitys(SummaryEntity summaryEntity) {
        List<ScoreEntity> scoreEntitys = Lists.newArrayList();
        List<SummaryDetailEntity> details = summaryEntity.getDetails();
        for (SummaryDetailEntity detail : details) {
            // Only details whose succeed flag is TRUE are scored; null or false ones are skipped
            // and never reach the report.
            if (null != detail.getSucceed() && false != detail.getSucceed()) {

                String ds = detail.getDs();
                String db = detail.getDb();
                String sourceName = detail.getTableName();

                String ruleId = detail.getRuleId();

                String ruleType = detail.getSupportedComponent().getCheckType().getCheckType();

                Long werror = detail.getErrorDataCount();
                Long wtotal = detail.getTotalCount();
                // The pass percentage prule stays 100 when there are no errors or no total; e.g. 5
                // errors out of 20 rows gives 100 - 25 = 75.
                Float prule = 100F;
                if (werror > 0 && wtotal > 0) {
                    prule = 100F - (werror.floatValue() / wtotal.floatValue()) * 100F;
                }
                Float wrule = detail.getWeighting();

                ScoreEntity scoreEntity = new ScoreEntity(ds, db, sourceName, ruleId, ruleType, prule, wrule, wtotal, werror,detail.getErrorDataCount());
                // The detail's data ids are cleared once its score is built, so the caller's
                // summary no longer holds them after report returns.
                detail.getDataIds().clear();
                scoreEntitys.add(scoreEntity);
            }
        }
        return scoreEntitys;
    }

    private static ScoreRecordEntity createScoreRecordEntity(List<ScoreEntity> scoreEntitys) {
        ScoreRecordEntity scoreRecordEntity = new ScoreRecordEntity();
        // Every score goes into the task list, and each is also registered under its table name
        // and its rule type; calcTable and calcRuleType read those registrations back as one list
        // per key.
        scoreRecordEntity.addTaskScoreEntitys(scoreEntitys);
        for (ScoreEntity scoreEntity : scoreEntitys) {
            scoreRecordEntity.putTableScoreEntity(scoreEntity.getTableName(), scoreEntity);
            scoreRecordEntity.putRuleTypeScoreEntity(scoreEntity.getRuleType(), scoreEntity);
        }
        return scoreRecordEntity;
    }

    private static ReportEntity createReportEntity(RestHighLevelClient restHighLevelClient, SummaryEntity summaryEntity, ScoreRecordEntity scoreRecordEntity) {

        ReportEntity reportEntity = new ReportEntity();
        // The summary must be attached before calcTable, which reads the task type, index name and
        // task id from it.
        reportEntity.setSummaryEntity(summaryEntity);

        calcTask(scoreRecordEntity, reportEntity);
        calcTable(restHighLevelClient, scoreRecordEntity, reportEntity);
        calcRuleType(scoreRecordEntity, reportEntity);
        return reportEntity;
    }

    private static void calcRuleType(ScoreRecordEntity scoreRecordEntity, ReportEntity reportEntity) {
        // 类型评分
        Map<String, List<ScoreEntity>> ruleTypeScoreEntitys = scoreRecordEntity.getRuleTypeScoreEntitys();
        Iterator<Entry<String, List<ScoreEntity>>> ruleTypeIterator = ruleTypeScoreEntitys.entrySet().iterator();

        while (ruleTypeIterator.hasNext()) {
            Entry<String, List<ScoreEntity>> entry = ruleTypeIterator.next();

            DescriptiveStatistics ruleTypePruleStats = new DescriptiveStatistics();
            DescriptiveStatistics ruleTypeWruleStats = new DescriptiveStatistics();

            List<ScoreEntity> scoreEntitys = entry.getValue();
            String ruleType = entry.getKey();
            for (ScoreEntity scoreEntity : scoreEntitys) {
                ruleTypePruleStats.addValue(scoreEntity.getPrule() * scoreEntity.getWrule());
                ruleTypeWruleStats.addValue(scoreEntity.getWrule());
            }

            // Weighted mean of pass percentages, sum(prule*wrule)/sum(wrule); e.g. 75 at weight 2
            // and 100 at weight 1 give 250/3 ≈ 83.33. If every weight in a group is zero the
            // result is NaN.
            Double ruleTypeScore = ruleTypePruleStats.getSum() / ruleTypeWruleStats.getSum();
            reportEntity.putRuleTypeScore(ruleType, ruleTypeScore.floatValue());
        }
    }

    private static void calcTable(RestHighLevelClient restHighLevelClient, ScoreRecordEntity scoreRecordEntity, ReportEntity reportEntity) {
        // 表的评分
        Map<String, List<ScoreEntity>> tableScoreEntitys = scoreRecordEntity.getTableScoreEntitys();

        // The table count is the number of distinct table names among scored details.
        reportEntity.setTaskTables(Integer.valueOf(tableScoreEntitys.size()).longValue());
        Iterator<Entry<String, List<ScoreEntity>>> tableIterator = tableScoreEntitys.entrySet().iterator();

        while (tableIterator.hasNext()) {
            Entry<String, List<ScoreEntity>> entry = tableIterator.next();

            DescriptiveStatistics tablePruleStats = new DescriptiveStatistics();
            DescriptiveStatistics tableWruleStats = new DescriptiveStatistics();


            DescriptiveStatistics tableErrorStats = new DescriptiveStatistics();
            DescriptiveStatistics tableErrorDataStats = new DescriptiveStatistics();

            List<ScoreEntity> scoreEntitys = entry.getValue();
            // Data source and database are taken from the group's first score.
            String ds = scoreEntitys.get(0).getDs();
            String db = scoreEntitys.get(0).getDb();
            String tableName = entry.getKey();
            String ruleId = null;
            Long totalCount = 0L;
            for (ScoreEntity scoreEntity : scoreEntitys) {
                // totalCount and ruleId are overwritten on each pass, so the table keeps the
                // values of its last score, while error counts are summed.
                totalCount = scoreEntity.getTotalCount();
                tablePruleStats.addValue(scoreEntity.getPrule() * scoreEntity.getWrule());
                tableWruleStats.addValue(scoreEntity.getWrule());
                tableErrorStats.addValue(scoreEntity.getErrorCount());
                tableErrorDataStats.addValue(scoreEntity.getErrorDataCount());
                ruleId = scoreEntity.getRuleId();
                scoreEntity.getDataIds().clear();
            }
            //获取错误表记录数
            Long errorData = 0L;
            // A null task type counts as neither SQL nor ETL and takes this branch; the error
            // figure is then the number of documents in the summary's index matched by termByTable
            // for this task and table.
            if (!TaskType.SQL.equals(reportEntity.getSummaryEntity().getTaskType())
                    && !TaskType.ETL.equals(reportEntity.getSummaryEntity().getTaskType())) {
                CountRequest countRequest = new CountRequest();
                countRequest.indices(reportEntity.getSummaryEntity().getIndexName());

                BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
                ElasticSearchQueryBuilder.termByTable(reportEntity.getSummaryEntity().getTaskId(),tableName,null,true,queryBuilder);
                countRequest.query(queryBuilder);
                try {
                    CountResponse countResponse = restHighLevelClient.count(countRequest, RequestOptions.DEFAULT);
                    errorData = countResponse.getCount();
                } catch (IOException e) {
                    // An IOException from the count aborts the whole report as an unchecked
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            } else {
                //计算Sql Etl的错误值
                errorData = Double.valueOf(tableErrorStats.getSum()).longValue();
            }

            // Same weighted mean as for rule types, restricted to this table's scores.
            Double tableScore = tablePruleStats.getSum() / tableWruleStats.getSum();
            TableScoreEntity tableScoreEntity = new TableScoreEntity(ds, db, ruleId,
                    tableName, null, tableScore.floatValue(),
                    totalCount, Double.valueOf(tableErrorStats.getSum()).longValue(), errorData);
            reportEntity.addTableScore(tableScoreEntity);
        }
    }

    private static void calcTask(ScoreRecordEntity scoreRecordEntity, ReportEntity reportEntity) {
        // 聚合评分算法
        List<ScoreEntity> taskScoreEntitys = scoreRecordEntity.getTaskScoreEntitys();
        DescriptiveStatistics taskPruleStats = new DescriptiveStatistics();
        DescriptiveStatistics taskWruleStats = new DescriptiveStatistics();
        DescriptiveStatistics taskTotalStats = new DescriptiveStatistics();
        DescriptiveStatistics taskErrorStats = new DescriptiveStatistics();
        Set<String> tableSet = Sets.newHashSet();
        for (ScoreEntity taskScoreEntity : taskScoreEntitys) {
            reportEntity.putRuleScore(taskScoreEntity.getRuleId(), taskScoreEntity);
            taskPruleStats.addValue(taskScoreEntity.getPrule() * taskScoreEntity.getWrule());
            taskWruleStats.addValue(taskScoreEntity.getWrule());
            String tableName = taskScoreEntity.getTableName();
            // Totals are counted once per table, from the first score seen for it; e.g. two rules
            // on table A with total 100 and one on B with total 50 give taskTotal 150, not 250.
            if (!tableSet.contains(tableName)) {
                taskTotalStats.addValue(taskScoreEntity.getTotalCount());
                tableSet.add(tableName);
            }
            // Error counts, unlike totals, are summed over every score, so a table with several
            // rules contributes each rule's errors.
            taskErrorStats.addValue(taskScoreEntity.getErrorCount());
        }
        //没有监控表/规则详情的时候给100
        Double taskScore = taskScoreEntitys.isEmpty() ? 100D : taskPruleStats.getSum() / taskWruleStats.getSum();
        reportEntity.setTaskScore(taskScore.floatValue());
        reportEntity.setTaskTotal(Double.valueOf(taskTotalStats.getSum()).longValue());
        reportEntity.setTaskError(Double.valueOf(taskErrorStats.getSum()).longValue());

    }
}
