// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.descriptors;

import org.ralvenex.api.Filter;

public class FilterDescriptor<F extends Filter<C>, C extends Enum<C>> extends ComponentDescriptor<F> {

    FilterDescriptor(Class<F> componentClass) {
        super(componentClass);
    }
}
