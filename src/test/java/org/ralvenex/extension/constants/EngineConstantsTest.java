/*
 * Checks the EngineConstants getters with no overriding system properties, then with properties
 * set, where each value is either taken as given or clamped. The finally block clears every
 * property it set so later tests in the same JVM see the defaults again.
 */
package org.ralvenex.extension.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class EngineConstantsTest {

    @Test
    void gettersGiveDefaultsFloorsAndOverrides() {
        assertEquals(List.of(100, 3, 0, 16, 1000000L, 3600000L), List.of(EngineConstants.getBufferSize(),
                EngineConstants.getNumberOfShards(), EngineConstants.getNumberOfReplicas(),
                EngineConstants.getTableMultiThreadedNum(), EngineConstants.getTableLimit(), EngineConstants.getAsyncTimeoutMs()));
        try {
            System.setProperty(EngineConstants.KEY_ES_BUFFER_SIZE, "0");
            System.setProperty(EngineConstants.KEY_ES_NUMBER_OF_REPLICAS, "-2");
            System.setProperty(EngineConstants.KEY_TABLE_MULTI_THREADED_NUM, "4");
            System.setProperty(EngineConstants.KEY_TABLE_LIMIT, "5000");
            System.setProperty(EngineConstants.KEY_ES_INDEX_MAPPING_DYNAMIC, "yes");
            System.setProperty(EngineConstants.KEY_SQL_RULE_NUMBER_OF_EXECUTE, "20");
            // Traced: a buffer size of 0 rises to 1, replicas -2 rise to 0, a thread count of 4
            // comes back as 16, a limit of 5000 rises to 100000, yes is not read as true, and 20
            // executions pass through unchanged.
            assertEquals(List.of(1, 0, 16, 100000L, false, 20), List.of(EngineConstants.getBufferSize(),
                    EngineConstants.getNumberOfReplicas(), EngineConstants.getTableMultiThreadedNum(),
                    EngineConstants.getTableLimit(), EngineConstants.getIndexMappingDynamic(),
                    EngineConstants.getSqlRuleNumberOfExecute()));
        } finally {
            for (String key : List.of(EngineConstants.KEY_ES_BUFFER_SIZE, EngineConstants.KEY_ES_NUMBER_OF_REPLICAS,
                    EngineConstants.KEY_TABLE_MULTI_THREADED_NUM, EngineConstants.KEY_TABLE_LIMIT,
                    EngineConstants.KEY_ES_INDEX_MAPPING_DYNAMIC, EngineConstants.KEY_SQL_RULE_NUMBER_OF_EXECUTE)) {
                System.clearProperty(key);
            }
        }
    }
}
