// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job.builder;

import org.ralvenex.api.Analyzer;
import org.ralvenex.descriptors.AnalyzerDescriptor;
import org.ralvenex.job.CompoundComponentRequirement;
import org.ralvenex.job.FilterOutcome;

/** An analyzer of a job; with a requirement it receives only the rows that meet it. */
public class AnalyzerComponentBuilder<A extends Analyzer<?>> extends ComponentBuilder<A, AnalyzerComponentBuilder<A>> {

    private CompoundComponentRequirement requirement;

    AnalyzerComponentBuilder(AnalyzerDescriptor<A> descriptor) {
        super(descriptor);
    }

    public void setRequirement(FilterOutcome outcome) {
        this.requirement = new CompoundComponentRequirement(outcome);
    }

    public void setComponentRequirement(CompoundComponentRequirement requirement) {
        this.requirement = requirement;
    }

    public CompoundComponentRequirement getComponentRequirement() {
        return requirement;
    }
}
