// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job.builder;

import org.ralvenex.api.Filter;
import org.ralvenex.api.InputColumn;
import org.ralvenex.descriptors.FilterDescriptor;
import org.ralvenex.job.FilterOutcome;

public class FilterComponentBuilder<F extends Filter<C>, C extends Enum<C>>
        extends ComponentBuilder<F, FilterComponentBuilder<F, C>> {

    FilterComponentBuilder(FilterDescriptor<F, C> descriptor) {
        super(descriptor);
    }

    public FilterComponentBuilder<F, C> addInputColumns(InputColumn<?>... columns) {
        for (InputColumn<?> column : columns) {
            addInputColumn(column);
        }
        return this;
    }

    public FilterOutcome getFilterOutcome(Enum<?> category) {
        return FilterOutcome.of(this, category);
    }
}
