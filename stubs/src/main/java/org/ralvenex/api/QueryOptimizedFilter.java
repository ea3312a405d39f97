// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

import org.apache.metamodel.query.Query;

/**
 * A filter whose categories can be decided by rewriting the source query: every row the rewritten
 * query returns carries that category.
 */
public interface QueryOptimizedFilter<C extends Enum<C>> extends Filter<C> {

    boolean isOptimizable(C category);

    Query optimizeQuery(Query query, C category);
}
