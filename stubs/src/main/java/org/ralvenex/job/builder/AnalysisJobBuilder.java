// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job.builder;

import java.util.ArrayList;
import java.util.List;

import org.apache.metamodel.schema.Column;
import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Filter;
import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.data.MetaModelInputColumn;
import org.ralvenex.descriptors.Descriptors;
import org.ralvenex.job.AnalysisJob;

/** Builds a job: datastore, source columns, filters and analyzers. */
public class AnalysisJobBuilder {

    private final DataCleanerConfiguration configuration;
    private final List<MetaModelInputColumn> sourceColumns = new ArrayList<>();
    private final List<FilterComponentBuilder<?, ?>> filters = new ArrayList<>();
    private final List<AnalyzerComponentBuilder<?>> analyzers = new ArrayList<>();
    private Datastore datastore;
    private DatastoreConnection datastoreConnection;

    public AnalysisJobBuilder(DataCleanerConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Takes the datastore of that name from the configuration. */
    public AnalysisJobBuilder setDatastore(String name) {
        Datastore named = configuration.getDatastore(name);
        if (named == null) {
            throw new IllegalArgumentException("No datastore named " + name);
        }
        return setDatastore(named);
    }

    public AnalysisJobBuilder setDatastore(Datastore datastore) {
        close();
        this.datastore = datastore;
        return this;
    }

    /** The builder's own connection to its datastore, open until {@link #close()}. */
    public DatastoreConnection getDatastoreConnection() {
        if (datastoreConnection == null) {
            datastoreConnection = datastore.openConnection();
        }
        return datastoreConnection;
    }

    /** Adds the columns not already among the source columns. */
    public AnalysisJobBuilder addSourceColumns(Column... columns) {
        for (Column column : columns) {
            if (column != null && sourceColumns.stream().noneMatch(c -> c.getPhysicalColumn().equals(column))) {
                sourceColumns.add(new MetaModelInputColumn(column));
            }
        }
        return this;
    }

    public List<MetaModelInputColumn> getSourceColumns() {
        return new ArrayList<>(sourceColumns);
    }

    public <F extends Filter<C>, C extends Enum<C>> FilterComponentBuilder<F, C> addFilter(Class<F> filterClass) {
        FilterComponentBuilder<F, C> builder = new FilterComponentBuilder<>(Descriptors.ofFilter(filterClass));
        filters.add(builder);
        return builder;
    }

    public <A extends Analyzer<?>> AnalyzerComponentBuilder<A> addAnalyzer(Class<A> analyzerClass) {
        AnalyzerComponentBuilder<A> builder = new AnalyzerComponentBuilder<>(Descriptors.ofAnalyzer(analyzerClass));
        analyzers.add(builder);
        return builder;
    }

    public AnalysisJob toAnalysisJob() {
        return new AnalysisJob(datastore, sourceColumns, filters, analyzers);
    }

    public void close() {
        if (datastoreConnection != null) {
            datastoreConnection.close();
            datastoreConnection = null;
        }
    }
}
