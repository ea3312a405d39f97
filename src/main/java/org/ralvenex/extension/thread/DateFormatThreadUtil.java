/*
 * Hands out per-thread DateFormat objects keyed by pattern, using a concurrent map of ThreadLocals
 * seeded with three patterns. get adds a ThreadLocal for any pattern not yet seen, and cleanAll
 * drops the calling thread's cached objects.
 */
package org.ralvenex.extension.thread;

import com.google.common.collect.Maps;

import java.text.DateFormat;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("all")
public class DateFormatThreadUtil {

    private static final Map<String, ThreadLocal<DateFormat>> FORMATS = Maps.newConcurrentMap();

    public static final String FORMAT_YYYMMDD = "yyyMMdd";
    public static final String FORMAT_HHMMSS = "HHmmss";
    public static final String FORMAT_YYYMMDD_HHMMSS = "yyyMMdd HHmmss";

    static {
        FORMATS.put(FORMAT_YYYMMDD, new DateFormatThreadLocal(FORMAT_YYYMMDD));
        FORMATS.put(FORMAT_HHMMSS, new DateFormatThreadLocal(FORMAT_HHMMSS));
        FORMATS.put(FORMAT_YYYMMDD_HHMMSS, new DateFormatThreadLocal(FORMAT_YYYMMDD_HHMMSS));
    }

    public static DateFormat get(final String pattern) {
        final ThreadLocal<DateFormat> format = FORMATS.get(pattern);
        if (Objects.isNull(format)) {
            // putIfAbsent keeps whichever ThreadLocal another thread stored first, so the map is
            // read again below rather than using the new object.
            FORMATS.putIfAbsent(pattern, new DateFormatThreadLocal(pattern));
        }
        return FORMATS.get(pattern).get();
    }

    public static void cleanAll() {
        // ThreadLocal.remove clears only the calling thread's value; other threads keep theirs.
        FORMATS.values().stream().forEach(t -> t.remove());
    }
}
