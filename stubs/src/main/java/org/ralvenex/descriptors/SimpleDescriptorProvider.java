// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.descriptors;

import java.util.ArrayList;
import java.util.List;

/** The registry of the components a host offers, by kind. */
public class SimpleDescriptorProvider {

    private final boolean autoDiscover;
    private final List<FilterDescriptor<?, ?>> filterDescriptors = new ArrayList<>();
    private final List<AnalyzerDescriptor<?>> analyzerDescriptors = new ArrayList<>();
    private final List<TransformerDescriptor<?>> transformerDescriptors = new ArrayList<>();

    public SimpleDescriptorProvider(boolean autoDiscover) {
        this.autoDiscover = autoDiscover;
    }

    public void addFilterBeanDescriptor(FilterDescriptor<?, ?> descriptor) {
        filterDescriptors.add(descriptor);
    }

    public void addAnalyzerBeanDescriptor(AnalyzerDescriptor<?> descriptor) {
        analyzerDescriptors.add(descriptor);
    }

    public void addTransformerBeanDescriptor(TransformerDescriptor<?> descriptor) {
        transformerDescriptors.add(descriptor);
    }

    public List<FilterDescriptor<?, ?>> getFilterDescriptors() {
        return filterDescriptors;
    }

    public List<AnalyzerDescriptor<?>> getAnalyzerDescriptors() {
        return analyzerDescriptors;
    }

    public List<TransformerDescriptor<?>> getTransformerDescriptors() {
        return transformerDescriptors;
    }
}
