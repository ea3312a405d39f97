// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.api;

public interface HasLabelAdvice {

    String getSuggestedLabel();
}
