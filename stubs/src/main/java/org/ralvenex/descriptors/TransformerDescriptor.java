// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.descriptors;

import org.ralvenex.api.Transformer;

public class TransformerDescriptor<T extends Transformer> extends ComponentDescriptor<T> {

    TransformerDescriptor(Class<T> componentClass) {
        super(componentClass);
    }
}
