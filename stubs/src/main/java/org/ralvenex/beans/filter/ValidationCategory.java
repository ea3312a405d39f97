// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.filter;

public enum ValidationCategory {
    VALID, INVALID
}
