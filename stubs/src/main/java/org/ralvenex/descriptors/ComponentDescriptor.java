// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.descriptors;

import javax.inject.Named;

import org.ralvenex.api.Alias;

/** A component class and the name it is shown under: its {@code @Named} value, else its class name. */
public class ComponentDescriptor<C> {

    private final Class<C> componentClass;

    ComponentDescriptor(Class<C> componentClass) {
        this.componentClass = componentClass;
    }

    public Class<C> getComponentClass() {
        return componentClass;
    }

    public String getDisplayName() {
        Named named = componentClass.getAnnotation(Named.class);
        if (named != null) {
            return named.value();
        }
        Alias alias = componentClass.getAnnotation(Alias.class);
        return alias != null ? alias.value()[0] : componentClass.getSimpleName();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getDisplayName() + "]";
    }
}
