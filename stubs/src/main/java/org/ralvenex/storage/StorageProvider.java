// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.storage;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Where a job keeps its large collections. */
public interface StorageProvider {

    <E> List<E> createList(Class<E> valueType) throws IllegalStateException;

    <E> Set<E> createSet(Class<E> valueType) throws IllegalStateException;

    <K, V> Map<K, V> createMap(Class<K> keyType, Class<V> valueType) throws IllegalStateException;

    RowAnnotationFactory createRowAnnotationFactory();
}
