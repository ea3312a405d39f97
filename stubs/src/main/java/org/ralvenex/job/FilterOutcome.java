// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job;

/** One category of one filter of a job; rows in that category carry it. */
public interface FilterOutcome {

    ComponentJob getFilterJob();

    Enum<?> getCategory();

    static FilterOutcome of(ComponentJob filterJob, Enum<?> category) {
        return new Simple(filterJob, category);
    }

    record Simple(ComponentJob filterJob, Enum<?> category) implements FilterOutcome {

        @Override
        public ComponentJob getFilterJob() {
            return filterJob;
        }

        @Override
        public Enum<?> getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return filterJob.getName() + "." + category.name();
        }
    }
}
