// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.descriptors;

import org.ralvenex.api.Analyzer;

public class AnalyzerDescriptor<A extends Analyzer<?>> extends ComponentDescriptor<A> {

    AnalyzerDescriptor(Class<A> componentClass) {
        super(componentClass);
    }
}
