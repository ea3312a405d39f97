// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/** Holds for a row when the row carries any one of its outcomes. */
public class CompoundComponentRequirement {

    private final List<FilterOutcome> outcomes;

    public CompoundComponentRequirement(FilterOutcome... outcomes) {
        this.outcomes = Arrays.asList(outcomes);
    }

    public List<FilterOutcome> getOutcomes() {
        return outcomes;
    }

    public boolean isSatisfied(Collection<FilterOutcome> rowOutcomes) {
        return outcomes.stream().anyMatch(rowOutcomes::contains);
    }

    @Override
    public String toString() {
        return outcomes.stream().map(FilterOutcome::toString).collect(Collectors.joining(" OR "));
    }
}
