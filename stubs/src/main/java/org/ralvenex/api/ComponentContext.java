// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

/** Handed to components through {@link Provided}; receives their execution messages. */
public interface ComponentContext {

    void publishMessage(ExecutionLogMessage message);
}
