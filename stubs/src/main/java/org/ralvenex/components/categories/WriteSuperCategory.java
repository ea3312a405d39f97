// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.components.categories;

/** A category that components name in {@code @Categorized}. */
public class WriteSuperCategory {
}
