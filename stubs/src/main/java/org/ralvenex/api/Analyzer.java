// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

/** A component that consumes rows and produces one result. */
public interface Analyzer<R extends AnalyzerResult> {

    void run(InputRow row, int distinctCount);

    R getResult();
}
