// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.desktop.api;

import org.ralvenex.descriptors.FilterDescriptor;
import org.ralvenex.descriptors.TransformerDescriptor;
import org.ralvenex.job.builder.AnalysisJobBuilder;

/** A component that the desktop application configures when it is placed after another one. */
public interface PrecedingComponentConsumer {

    void configureForFilterOutcome(AnalysisJobBuilder ajb, FilterDescriptor<?, ?> descriptor, String categoryName);

    void configureForTransformedData(AnalysisJobBuilder ajb, TransformerDescriptor<?> descriptor);
}
