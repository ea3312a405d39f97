/*
 * Sets per-detail and overall success flags on a SummaryEntity from a multimap of success
 * booleans. For SQL tasks putIdKey first copies each key's values under the id found in
 * parentheses. Details are then looked up by rule id, and the first value is used. For other tasks
 * details are looked up by table name and succeed if any value is true. The summary succeeds if
 * any detail succeeded, or if it was already marked succeeded and has no details. The caller's map
 * is changed in place for SQL tasks.
 */
package org.ralvenex.extension.status;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.Multimaps;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralvenex.extension.constants.TaskType;
import org.ralvenex.extension.entity.SummaryDetailEntity;
import org.ralvenex.extension.entity.SummaryEntity;

/**
 * 简单统计默认实现
 */
public class DefaultStatusService implements StatusService {


    /**
     * Matches a parenthesised word, e.g. "orders(r42)" gives the group "(r42)".
     */
    private static final Pattern PATTERN = Pattern.compile("\\((\\w+)\\)");

    @Override
    public void proccess(SummaryEntity summaryEntity, Multimap<String, Boolean> statusMap) {


        List<SummaryDetailEntity> details = summaryEntity.getDetails();
        boolean taskSucceed = false;
        if(TaskType.SQL.equals(summaryEntity.getTaskType())) {
            putIdKey(statusMap);
        }
        for (SummaryDetailEntity detail : details) {
            if(TaskType.SQL.equals(summaryEntity.getTaskType())) {
                Collection<Boolean> succeeds = statusMap.get(detail.getRuleId());
                // For SQL tasks only the first status for the rule id counts. A rule id with no
                // entries has not succeeded, as a table with none has not.
                boolean succeed = !succeeds.isEmpty() && Lists.newArrayList(succeeds).get(0);
                if (succeed) {
                    taskSucceed = true;
                }
                detail.setSucceed(succeed);
            }else {
                Collection<Boolean> succeeds = statusMap.get(detail.getTableName());
                boolean succeed = succeeds.contains(true);
                if (succeed) {
                    taskSucceed = true;
                }
                detail.setSucceed(succeed);
            }

        }
        // Example: no details and getSucceed true stays true; two details both false gives false
        // even if it was true before.
        summaryEntity.setSucceed(taskSucceed||(summaryEntity.getSucceed()&&details.isEmpty()));

    }

    /**
     * 将key中括号内的id作为新的key加入statusMap
     * @param statusMap
     */
    private void putIdKey(Multimap<String, Boolean> statusMap) {
        Multimap<String, Boolean> statusIdMap= Multimaps.synchronizedMultimap(
                MultimapBuilder.hashKeys().arrayListValues().build());

        // Multimap.keys() yields a key once per value, so a key with two values has its values
        // appended twice under the id, in the same order.
        for (Iterator<String> iterator=statusMap.keys().iterator(); iterator.hasNext();) {

            String key = iterator.next();
            Matcher matcher = PATTERN.matcher(key);
            String id = null;
            // Only the last match is kept, e.g. "a(x)b(y)" gives id "y"; a key with no
            // parenthesised word leaves id null.
            while (matcher.find()) {
                String fieldPattern = matcher.group();
                id = fieldPattern.replaceAll("\\(", "").replaceAll("\\)", "");
            }
            statusIdMap.putAll(id, statusMap.get(key));
        }
        // The ids are merged only after the loop, so statusMap is not changed while its keys are
        // being iterated.
        statusMap.putAll(statusIdMap);
    }

}
