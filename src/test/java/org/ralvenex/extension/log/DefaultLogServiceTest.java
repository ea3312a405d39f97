/*
 * Feeds DefaultLogService.createLogs a list of log lines and checks the summary's log map. It
 * holds one entry per name, in the order names first appear. Messages are joined by newlines, and
 * an exception is written as its time stamp, a fixed label and its message.
 */
package org.ralvenex.extension.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.lc.extension.jdasync.entity.LogEntity;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.junit.jupiter.api.Test;
import org.ralvenex.extension.entity.SummaryEntity;

class DefaultLogServiceTest {

    @Test
    void logLinesBecomeOneLogPerNameInFirstSeenOrder() {
        Date when = new Date();
        SummaryEntity summary = new SummaryEntity(null, "index");
        // The third line has no message but carries an exception, and it reuses the name of the
        // first line.
        new DefaultLogService().createLogs(summary, List.of(
                new LogEntity("orders", "started", null, when),
                new LogEntity("items", " ", null, when),
                new LogEntity("orders", null, new IllegalStateException("boom"), when)));

        // The stamp pattern must match the one the service writes, or the comparison fails.
        String time = DateFormatUtils.format(when, "yyyy-MM-dd HH:mm:ss");
        // A message that is only a space leaves "items" with an empty log rather than no entry.
        assertEquals(Map.of("orders", "started\n" + time + " 异常：boom", "items", ""), summary.getLogs());
        // The keys come back as orders, items even though orders appears again after items, so the
        // map keeps first-seen insertion order.
        assertEquals(List.of("orders", "items"), List.copyOf(summary.getLogs().keySet()));
    }
}
