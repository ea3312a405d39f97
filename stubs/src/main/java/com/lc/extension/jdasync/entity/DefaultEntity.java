// Stand-in for an async task library that no registry serves: written from the project's callers.
package com.lc.extension.jdasync.entity;

import java.util.List;

/** The parameter of a task: its input, its name and the log list that failures are added to. */
public class DefaultEntity<P, R> {

    private final P input;
    private final String name;
    private final List<LogEntity> logs;

    public DefaultEntity(P input, String name, List<LogEntity> logs) {
        this.input = input;
        this.name = name;
        this.logs = logs;
    }

    public P getInput() {
        return input;
    }

    public String getName() {
        return name;
    }

    public List<LogEntity> getLogs() {
        return logs;
    }
}
