// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.util;

public class ReflectionUtils {

    /** A new instance through the public no-argument constructor; failures come out unchecked. */
    public static <E> E newInstance(Class<? extends E> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not instantiate " + type, e);
        }
    }
}
