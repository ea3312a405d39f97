// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job;

import java.util.List;

import org.ralvenex.connection.Datastore;
import org.ralvenex.data.MetaModelInputColumn;
import org.ralvenex.job.builder.AnalyzerComponentBuilder;
import org.ralvenex.job.builder.FilterComponentBuilder;

/** A job as it stood when it was built: its datastore, source columns, filters and analyzers. */
public class AnalysisJob {

    private final Datastore datastore;
    private final List<MetaModelInputColumn> sourceColumns;
    private final List<FilterComponentBuilder<?, ?>> filterJobs;
    private final List<AnalyzerComponentBuilder<?>> analyzerJobs;

    public AnalysisJob(Datastore datastore, List<MetaModelInputColumn> sourceColumns,
            List<FilterComponentBuilder<?, ?>> filterJobs, List<AnalyzerComponentBuilder<?>> analyzerJobs) {
        this.datastore = datastore;
        this.sourceColumns = List.copyOf(sourceColumns);
        this.filterJobs = List.copyOf(filterJobs);
        this.analyzerJobs = List.copyOf(analyzerJobs);
    }

    public Datastore getDatastore() {
        return datastore;
    }

    public List<MetaModelInputColumn> getSourceColumns() {
        return sourceColumns;
    }

    public List<FilterComponentBuilder<?, ?>> getFilterJobs() {
        return filterJobs;
    }

    public List<AnalyzerComponentBuilder<?>> getAnalyzerJobs() {
        return analyzerJobs;
    }
}
