/*
 * Contract for turning a list of log entries into logs recorded on a summary entity.
 */
package org.ralvenex.extension.log;

import com.lc.extension.jdasync.entity.LogEntity;

import java.util.List;

import org.ralvenex.extension.entity.SummaryEntity;

public interface LogService {

    public void createLogs(SummaryEntity summaryEntity, List<LogEntity> logs);

}
