// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.descriptors;

import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Filter;
import org.ralvenex.api.Transformer;

public class Descriptors {

    public static <F extends Filter<C>, C extends Enum<C>> FilterDescriptor<F, C> ofFilter(Class<F> filterClass) {
        return new FilterDescriptor<>(filterClass);
    }

    public static <A extends Analyzer<?>> AnalyzerDescriptor<A> ofAnalyzer(Class<A> analyzerClass) {
        return new AnalyzerDescriptor<>(analyzerClass);
    }

    public static <T extends Transformer> TransformerDescriptor<T> ofTransformer(Class<T> transformerClass) {
        return new TransformerDescriptor<>(transformerClass);
    }
}
