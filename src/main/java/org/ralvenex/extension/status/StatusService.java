package org.ralvenex.extension.status;

import com.google.common.collect.Multimap;

import org.ralvenex.extension.entity.SummaryEntity;

/**
 * 简单统计实现
 **/
public interface StatusService {

    /**
     * 状态统计
     * @param summaryEntity
     * @param statusMap
     */
    void proccess(SummaryEntity summaryEntity, Multimap<String, Boolean> statusMap);
}
