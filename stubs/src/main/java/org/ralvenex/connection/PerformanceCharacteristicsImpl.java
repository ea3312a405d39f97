// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

public class PerformanceCharacteristicsImpl implements PerformanceCharacteristics {

    private final boolean queryOptimizationPreferred;
    private final boolean naturalRecordOrderConsistent;

    public PerformanceCharacteristicsImpl(boolean queryOptimizationPreferred, boolean naturalRecordOrderConsistent) {
        this.queryOptimizationPreferred = queryOptimizationPreferred;
        this.naturalRecordOrderConsistent = naturalRecordOrderConsistent;
    }
}
