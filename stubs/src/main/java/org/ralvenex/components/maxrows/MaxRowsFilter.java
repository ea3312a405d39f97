// Stand-in for the host analysis framework (not available from any registry): registered by the
// project's Spring configuration only, so it is a plain component of the right kind with no behaviour.
package org.ralvenex.components.maxrows;

import org.ralvenex.standin.StandInFilter;

public class MaxRowsFilter extends StandInFilter {
}
