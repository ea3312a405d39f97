/*
 * Builds an AnalysisJobHelper from a configuration file path and an Elasticsearch REST client; a
 * null path reads conf.xml from the working directory, and read failures propagate as IOException.
 */
package org.ralvenex.extension.job;

import java.io.IOException;

import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.extension.helper.DataCleanerExtConfigurationHelper;
import org.elasticsearch.client.RestHighLevelClient;

public class AnalysisExtJobHelper {

    public static AnalysisJobHelper build(String confXmlPath
            , RestHighLevelClient restHighLevelClient) throws IOException {
        final DataCleanerConfiguration configuration = DataCleanerExtConfigurationHelper.readConfiguration(confXmlPath);
        return AnalysisJobHelper.build(configuration, restHighLevelClient);
    }

}
