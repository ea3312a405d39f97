package org.ralvenex.extension.thread;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * One SimpleDateFormat of the pattern per thread, created on the thread's first get.
 */
public class DateFormatThreadLocal extends ThreadLocal<DateFormat> {

    private final String pattern;

    public DateFormatThreadLocal(String pattern) {
        this.pattern = pattern;
    }

    @Override
    protected DateFormat initialValue() {
        return new SimpleDateFormat(pattern);
    }
}
