/*
 * Runs one JDBC analysis and records each of its results as a detail on the input's SummaryEntity,
 * changing that entity in place and returning null.
 */
package org.ralvenex.extension.jdasync.function;

import com.lc.extension.jdasync.entity.DefaultEntity;

import java.util.Iterator;
import java.util.Queue;
import java.util.function.Function;

import org.ralvenex.extension.constants.SupportedComponents;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;
import org.ralvenex.extension.jdasync.entity.SqlWorkerEntity;
import org.ralvenex.extension.jdbc.JdbcResult;
import org.ralvenex.extension.job.AnalysisJdbcHelper;

public class SqlWorkerFunction implements Function<DefaultEntity<SqlWorkerEntity,Void>,Void> {

    @Override
    public Void apply(DefaultEntity<SqlWorkerEntity,Void> entity) {
        SqlWorkerEntity sqlWorkerEntity = entity.getInput();

        SummaryEntity summaryEntity = sqlWorkerEntity.getSummaryEntity();

        AnalysisJdbcHelper analysisJdbcHelper = sqlWorkerEntity.getAnalysisJdbcHelper();

        // The result queue is read only after run() returns.
        analysisJdbcHelper.run();
        Queue<JdbcResult> jdbcResultQueue = analysisJdbcHelper.getJdbcResultQueue();
        // The queue is iterated, not polled, so its results stay in it; an empty queue adds no
        // details.
        Iterator<JdbcResult> resultIterator = jdbcResultQueue.iterator();
        while (resultIterator.hasNext()) {
            JdbcResult jdbcResult = resultIterator.next();
            // The first and last constructor arguments are left null, and the rule is converted
            // with SupportedComponents.tag.
            SummaryDetailEntity summaryDetailEntity = new SummaryDetailEntity(null
                    , jdbcResult.getRuleId()
                    , jdbcResult.getWeighting()
                    , SupportedComponents.tag(jdbcResult.getRule())
                    , jdbcResult.getTotal()
                    , jdbcResult.getCurrent()
                    , null
            );
            summaryEntity.addDetail(summaryDetailEntity);
        }


        return null;
    }
}
