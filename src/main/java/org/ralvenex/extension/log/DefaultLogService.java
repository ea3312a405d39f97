/*
 * Groups log entries by name into newline-joined text, then adds one log per name to the summary
 * entity, in the order each name first appears. Non-blank messages are added as they are, and an
 * entry carrying an exception adds a line with its formatted timestamp and the exception message.
 */
package org.ralvenex.extension.log;

import com.google.common.collect.Maps;
import com.lc.extension.jdasync.entity.LogEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.ralvenex.extension.entity.SummaryEntity;

public class DefaultLogService implements LogService {

    @Override
    public void createLogs(SummaryEntity summaryEntity, List<LogEntity> logs) {
	Map<String, StringJoiner> logMap = Maps.newLinkedHashMap();
	for (LogEntity log : logs) {
	    String name = log.getName();
	    // The joiner is stored back under the name, so later entries with the same name append to
	    // it; a name with only blank messages and no exception still yields an empty log.
	    StringJoiner joiner = logMap.getOrDefault(name, new StringJoiner("\n"));
	    if (StringUtils.isNotBlank(log.getMessage())) {
		joiner.add(log.getMessage());
	    }
	    if (Objects.nonNull(log.getEx())) {
		// Same pattern as LogTemplate.ERROR_MSG, filled with the entry's time as "yyyy-MM-dd
		// HH:mm:ss".
		String errMsg = String.format("%s 异常：%s", DateFormatUtils.format(log.getCurrent(), "yyyy-MM-dd HH:mm:ss"),
			log.getEx().getMessage());
		joiner.add(errMsg);
	    }
	    logMap.put(name, joiner);
	}

	Iterator<Map.Entry<String, StringJoiner>> iterator = logMap.entrySet().iterator();
	while (iterator.hasNext()) {
	    Map.Entry<String, StringJoiner> entry = iterator.next();
	    summaryEntity.addLog(entry.getKey(), entry.getValue().toString());
	}
    }

}
