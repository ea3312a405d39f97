// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job.runner;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.metamodel.data.DataSet;
import org.apache.metamodel.data.Row;
import org.apache.metamodel.query.Query;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.schema.Table;
import org.ralvenex.api.Analyzer;
import org.ralvenex.api.AnalyzerResult;
import org.ralvenex.api.Close;
import org.ralvenex.api.ComponentContext;
import org.ralvenex.api.Filter;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.Provided;
import org.ralvenex.api.QueryOptimizedFilter;
import org.ralvenex.api.Validate;
import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.data.MetaModelInputColumn;
import org.ralvenex.job.AnalysisJob;
import org.ralvenex.job.ComponentJob;
import org.ralvenex.job.CompoundComponentRequirement;
import org.ralvenex.job.FilterOutcome;
import org.ralvenex.job.builder.AnalyzerComponentBuilder;
import org.ralvenex.job.builder.FilterComponentBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a job in the calling thread: components are created, given their provided fields,
 * validated and initialized; one query over the source table feeds every row through the filters
 * and into each analyzer whose requirement holds; then results are collected and components
 * closed. An analyzer that needs the outcome of a {@link QueryOptimizedFilter} gets the rows of the
 * rewritten query instead, each carrying that outcome. Failures end up on the returned future.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AnalysisRunnerImpl implements AnalysisRunner {

    private static final Logger logger = LoggerFactory.getLogger(AnalysisRunnerImpl.class);

    private final DataCleanerConfiguration configuration;

    public AnalysisRunnerImpl(DataCleanerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public AnalysisResultFuture run(AnalysisJob job) {
        Map<ComponentJob, Object> components = new LinkedHashMap<>();
        Map<ComponentJob, AnalyzerResult> results = new LinkedHashMap<>();
        List<Throwable> errors = new ArrayList<>();
        List<Object> initialized = new ArrayList<>();
        try {
            job.getFilterJobs().forEach(filter -> components.put(filter, filter.newComponent()));
            job.getAnalyzerJobs().forEach(analyzer -> components.put(analyzer, analyzer.newComponent()));
            for (Map.Entry<ComponentJob, Object> entry : components.entrySet()) {
                provide(entry.getKey(), entry.getValue());
                invoke(entry.getValue(), Validate.class);
            }
            for (Object component : components.values()) {
                invoke(component, Initialize.class);
                initialized.add(component);
            }
            processRows(job, components);
            for (AnalyzerComponentBuilder<?> analyzer : job.getAnalyzerJobs()) {
                results.put(analyzer, ((Analyzer<?>) components.get(analyzer)).getResult());
            }
        } catch (RuntimeException | Error e) {
            errors.add(e);
        } finally {
            for (Object component : initialized) {
                try {
                    invoke(component, Close.class);
                } catch (RuntimeException e) {
                    errors.add(e);
                }
            }
        }
        errors.forEach(e -> logger.error("Job failed", e));
        return new Future(results, errors);
    }

    private void processRows(AnalysisJob job, Map<ComponentJob, Object> components) {
        if (job.getAnalyzerJobs().isEmpty()) {
            return;
        }
        // Analyzers are grouped by the query-optimized outcome they need; null is the plain query.
        Map<FilterOutcome, List<AnalyzerComponentBuilder<?>>> passes = new LinkedHashMap<>();
        for (AnalyzerComponentBuilder<?> analyzer : job.getAnalyzerJobs()) {
            passes.computeIfAbsent(optimizedOutcome(analyzer, components), key -> new ArrayList<>()).add(analyzer);
        }
        Table table = job.getSourceColumns().get(0).getPhysicalColumn().getTable();
        List<MetaModelInputColumn> columns = job.getSourceColumns().stream()
                .filter(column -> column.getPhysicalColumn().getTable().equals(table)).collect(Collectors.toList());
        try (DatastoreConnection connection = job.getDatastore().openConnection()) {
            for (Map.Entry<FilterOutcome, List<AnalyzerComponentBuilder<?>>> pass : passes.entrySet()) {
                FilterOutcome optimized = pass.getKey();
                Query query = new Query().from(table)
                        .select(columns.stream().map(InputColumn::getPhysicalColumn).toArray(Column[]::new));
                if (optimized != null) {
                    query = optimizer(optimized, components).optimizeQuery(query, (Enum) optimized.getCategory());
                }
                try (DataSet dataSet = connection.getDataContext().executeQuery(query)) {
                    while (dataSet.next()) {
                        Row row = dataSet.getRow();
                        Map<InputColumn<?>, Object> values = new LinkedHashMap<>();
                        columns.forEach(column -> values.put(column, row.getValue(column.getPhysicalColumn())));
                        InputRow inputRow = new MapInputRow(values);
                        Set<FilterOutcome> outcomes = new HashSet<>();
                        if (optimized != null) {
                            outcomes.add(optimized);
                        }
                        for (FilterComponentBuilder<?, ?> filter : job.getFilterJobs()) {
                            Enum<?> category = ((Filter<?>) components.get(filter)).categorize(inputRow);
                            if (category != null) {
                                outcomes.add(FilterOutcome.of(filter, category));
                            }
                        }
                        for (AnalyzerComponentBuilder<?> analyzer : pass.getValue()) {
                            CompoundComponentRequirement requirement = analyzer.getComponentRequirement();
                            if (requirement == null || requirement.isSatisfied(outcomes)) {
                                ((Analyzer<?>) components.get(analyzer)).run(inputRow, 1);
                            }
                        }
                    }
                }
            }
        }
    }

    private static FilterOutcome optimizedOutcome(AnalyzerComponentBuilder<?> analyzer,
            Map<ComponentJob, Object> components) {
        CompoundComponentRequirement requirement = analyzer.getComponentRequirement();
        if (requirement == null) {
            return null;
        }
        return requirement.getOutcomes().stream().filter(outcome -> {
            QueryOptimizedFilter filter = optimizer(outcome, components);
            return filter != null && filter.isOptimizable((Enum) outcome.getCategory());
        }).findFirst().orElse(null);
    }

    private static QueryOptimizedFilter optimizer(FilterOutcome outcome, Map<ComponentJob, Object> components) {
        Object filter = components.get(outcome.getFilterJob());
        return filter instanceof QueryOptimizedFilter ? (QueryOptimizedFilter) filter : null;
    }

    private void provide(ComponentJob job, Object component) {
        ComponentContext context = message -> logger.info("{}: {}", job.getName(), message.getMessage());
        for (Class<?> type = component.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Provided.class)) {
                    Object value = field.getType() == ComponentContext.class ? context
                            : field.getType() == DataCleanerConfiguration.class ? configuration : null;
                    try {
                        field.setAccessible(true);
                        field.set(component, value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static void invoke(Object component, Class<? extends Annotation> annotation) {
        for (Method method : component.getClass().getMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                try {
                    method.invoke(component);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static final class MapInputRow implements InputRow {

        private final Map<InputColumn<?>, Object> values;

        MapInputRow(Map<InputColumn<?>, Object> values) {
            this.values = values;
        }

        @Override
        public Object getValue(InputColumn<?> column) {
            return values.get(column);
        }

        @Override
        public List<Object> getValues(List<InputColumn<?>> columns) {
            return columns.stream().map(values::get).collect(Collectors.toList());
        }

        @Override
        public String toString() {
            return "InputRow" + values.values();
        }
    }

    private static final class Future implements AnalysisResultFuture {

        private final Map<ComponentJob, AnalyzerResult> results;
        private final List<Throwable> errors;

        Future(Map<ComponentJob, AnalyzerResult> results, List<Throwable> errors) {
            this.results = results;
            this.errors = errors;
        }

        @Override
        public boolean isSuccessful() {
            return errors.isEmpty();
        }

        @Override
        public List<Throwable> getErrors() {
            return errors;
        }

        @Override
        public Map<ComponentJob, AnalyzerResult> getResultMap() {
            if (!isSuccessful()) {
                throw new IllegalStateException("The job failed: " + errors.get(0).getMessage(), errors.get(0));
            }
            return results;
        }
    }
}
