// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job;

import org.ralvenex.descriptors.ComponentDescriptor;

/** A named, configured component of a job. */
public interface ComponentJob {

    String getName();

    ComponentDescriptor<?> getDescriptor();
}
