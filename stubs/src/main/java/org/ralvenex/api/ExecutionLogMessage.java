// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

public class ExecutionLogMessage {

    private final String message;

    public ExecutionLogMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
