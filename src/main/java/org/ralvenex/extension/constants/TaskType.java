/*
 * Enumerates the three kinds of rule task, each with a display label and a lowercase type string
 * that serves as its external value.
 */
package org.ralvenex.extension.constants;

import java.util.Arrays;
import java.util.List;

public enum TaskType {
    TABLE("库表规则", "table"),
    SQL("SQL规则", "sql"),
    ETL("ETL规则", "etl");

    private final String label;
    private final String type;

    TaskType(String label, String type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the type value ("table", "sql" or "etl") instead of the constant name.
     */
    @Override
    public String toString() {
        return getType();
    }

    public static List<TaskType> list() {
        return Arrays.asList(TaskType.values());
    }

    /**
     * Uses a case-sensitive check against the type strings, so "sql" is valid while "SQL" and null
     * are not.
     */
    public static boolean isValid(String value) {
        for (TaskType p : TaskType.values()) {
            if (value != null && p.type.equals(value)) {
                return true;
            }
        }
        return false;
    }

}
