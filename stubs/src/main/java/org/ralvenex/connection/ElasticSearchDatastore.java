// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.connection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.metamodel.elasticsearch.rest.ElasticSearchRestClient;
import org.apache.metamodel.elasticsearch.rest.ElasticSearchRestDataContext;
import org.apache.metamodel.util.SimpleTableDef;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;

/**
 * One index of an Elasticsearch server, reached over its REST API; an index that does not exist yet
 * gives a connection with no tables, whose client can create it. Clients are shared per server
 * and user and are never closed by a connection, so a client taken from a closed connection stays
 * usable.
 */
public class ElasticSearchDatastore extends AbstractDatastore {

    private static final long serialVersionUID = 1L;
    private static final Map<String, ElasticSearchRestClient> CLIENTS = new ConcurrentHashMap<>();

    private final String hostname;
    private final Integer port;
    private final String indexName;
    private final SimpleTableDef[] tableDefs;
    private final String username;
    private final String password;
    private final boolean ssl;

    public ElasticSearchDatastore(String name, String hostname, Integer port, String indexName,
            SimpleTableDef[] tableDefs, String username, String password, boolean ssl) {
        super(name);
        this.hostname = hostname;
        this.port = port;
        this.indexName = indexName;
        this.tableDefs = tableDefs;
        this.username = username;
        this.password = password;
        this.ssl = ssl;
    }

    @Override
    public UpdateableDatastoreConnection openConnection() {
        String scheme = ssl ? "https" : "http";
        ElasticSearchRestClient client = CLIENTS.computeIfAbsent(scheme + "://" + username + "@" + hostname + ":" + port,
                key -> {
                    BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                    if (username != null) {
                        credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
                    }
                    // Shared clients live as long as the JVM, so their threads must not keep it alive.
                    RestClientBuilder builder = RestClient.builder(new HttpHost(hostname, port, scheme))
                            .setHttpClientConfigCallback(http -> http.setDefaultCredentialsProvider(credentials)
                                    .setThreadFactory(runnable -> {
                                        Thread thread = new Thread(runnable, "elasticsearch-client");
                                        thread.setDaemon(true);
                                        return thread;
                                    }));
                    return configured(builder.build());
                });
        ElasticSearchRestDataContext dataContext = new ElasticSearchRestDataContext(client, indexName,
                tableDefs == null ? new SimpleTableDef[0] : tableDefs) {
            @Override
            protected SimpleTableDef[] detectSchema() {
                return indexExists(client) ? super.detectSchema() : new SimpleTableDef[0];
            }

            @Override
            public ElasticSearchRestClient getElasticSearchClient() {
                return client;
            }
        };
        return new UpdateableDatastoreConnectionImpl(this, dataContext, () -> { });
    }

    /**
     * MetaModel's client builds an HTTP client of its own from the hosts alone; that one is closed
     * and the configured one (credentials, daemon threads) takes its place.
     */
    private static ElasticSearchRestClient configured(RestClient restClient) {
        ElasticSearchRestClient client = new ElasticSearchRestClient(restClient);
        try {
            client.close();
            Field field = RestHighLevelClient.class.getDeclaredField("client");
            field.setAccessible(true);
            field.set(client, restClient);
            return client;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean indexExists(ElasticSearchRestClient client) {
        try {
            return client.indices().exists(new GetIndexRequest(indexName), RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getHostname() {
        return hostname;
    }

    public Integer getPort() {
        return port;
    }

    public String getIndexName() {
        return indexName;
    }

    public SimpleTableDef[] getTableDefs() {
        return tableDefs;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean getSsl() {
        return ssl;
    }
}
