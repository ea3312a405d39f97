// Stand-in for an async task library that no registry serves: written from the project's callers.
package com.lc.extension.jdasync.entity;

import java.util.Date;

/** One log line of a task: the task's name, a message, the exception if any, and when. */
public class LogEntity {

    private final String name;
    private final String message;
    private final Throwable ex;
    private final Date current;

    public LogEntity(String name, String message, Throwable ex, Date current) {
        this.name = name;
        this.message = message;
        this.ex = ex;
        this.current = current;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getEx() {
        return ex;
    }

    public Date getCurrent() {
        return current;
    }
}
