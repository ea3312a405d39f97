package org.ralvenex.extension.conversion;

/**
 * A service implementation that SpiServiceUtil can look up by name or pick as the default.
 */
public interface IDefault {

    /**
     * Whether this implementation is the one to use when none is asked for by name.
     */
    boolean isDefault();

    String getName();
}
