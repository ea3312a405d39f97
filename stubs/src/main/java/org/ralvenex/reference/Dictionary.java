// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.reference;

import java.io.Serializable;

import org.ralvenex.configuration.DataCleanerConfiguration;

/** A named set of values that filters look values up in. */
public interface Dictionary extends Serializable {

    String getName();

    String getDescription();

    DictionaryConnection openConnection(DataCleanerConfiguration configuration);
}
