// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job.builder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ralvenex.api.Alias;
import org.ralvenex.api.Configured;
import org.ralvenex.api.InputColumn;
import org.ralvenex.descriptors.ComponentDescriptor;
import org.ralvenex.job.ComponentJob;
import org.ralvenex.util.ReflectionUtils;

/**
 * Configures one component of a job. A property is found by the explicit {@code @Configured}
 * value, an {@code @Alias}, or the field name in words ("minLength" is "Min length"), ignoring case.
 */
public abstract class ComponentBuilder<C, B extends ComponentBuilder<C, B>> implements ComponentJob {

    private final ComponentDescriptor<C> descriptor;
    private final Map<Field, Object> values = new LinkedHashMap<>();
    private String name;

    ComponentBuilder(ComponentDescriptor<C> descriptor) {
        this.descriptor = descriptor;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setConfiguredProperty(String propertyName, Object value) {
        values.put(field(propertyName), value);
        return self();
    }

    /** Sets the component's input column property, or appends to it when it takes several. */
    public B addInputColumn(InputColumn<?> column) {
        Field field = configuredFields().stream()
                .filter(f -> f.getType() == InputColumn.class || f.getType() == InputColumn[].class).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(descriptor + " takes no input column"));
        if (field.getType() == InputColumn.class) {
            values.put(field, column);
        } else {
            InputColumn<?>[] columns = (InputColumn<?>[]) values.getOrDefault(field, new InputColumn<?>[0]);
            columns = Arrays.copyOf(columns, columns.length + 1);
            columns[columns.length - 1] = column;
            values.put(field, columns);
        }
        return self();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ComponentDescriptor<C> getDescriptor() {
        return descriptor;
    }

    /** The configured values by property name, in the order they were set. */
    public Map<String, Object> getConfiguredProperties() {
        Map<String, Object> properties = new LinkedHashMap<>();
        values.forEach((field, value) -> properties.put(propertyName(field), value));
        return properties;
    }

    /** A new instance of the component with every configured value set. */
    public C newComponent() {
        C component = ReflectionUtils.newInstance(descriptor.getComponentClass());
        values.forEach((field, value) -> {
            if (value != null || !field.getType().isPrimitive()) {
                try {
                    field.setAccessible(true);
                    field.set(component, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return component;
    }

    private List<Field> configuredFields() {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = descriptor.getComponentClass(); type != null; type = type.getSuperclass()) {
            Arrays.stream(type.getDeclaredFields()).filter(f -> f.isAnnotationPresent(Configured.class))
                    .forEach(fields::add);
        }
        return fields;
    }

    private Field field(String propertyName) {
        for (Field field : configuredFields()) {
            Alias alias = field.getAnnotation(Alias.class);
            if (propertyName(field).equalsIgnoreCase(propertyName) || words(field.getName()).equalsIgnoreCase(propertyName)
                    || (alias != null && Arrays.stream(alias.value()).anyMatch(propertyName::equalsIgnoreCase))) {
                return field;
            }
        }
        throw new IllegalArgumentException("No property '" + propertyName + "' in " + descriptor);
    }

    private static String propertyName(Field field) {
        String value = field.getAnnotation(Configured.class).value();
        return value.isEmpty() ? words(field.getName()) : value;
    }

    private static String words(String fieldName) {
        String words = fieldName.replaceAll("([A-Z])", " $1").toLowerCase().trim();
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[name=" + name + ", descriptor=" + descriptor.getDisplayName() + "]";
    }
}
