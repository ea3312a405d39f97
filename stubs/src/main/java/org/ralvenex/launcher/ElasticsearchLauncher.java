// Launcher for the tests and the example: starts a real Elasticsearch node inside this JVM, so no
// Elasticsearch server needs installing. Not part of the library.
package org.ralvenex.launcher;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.env.Environment;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * One Elasticsearch node per JVM, on the host of the setting {@code elasticsearch.host} (the
 * loopback address by default) and the port of {@code elasticsearch.port} (a free one by default).
 */
public final class ElasticsearchLauncher {

    private static ElasticsearchLauncher running;

    private final Node node;
    private final String host;
    private final int port;

    private ElasticsearchLauncher(Node node, String host, int port) {
        this.node = node;
        this.host = host;
        this.port = port;
    }

    /** Starts the node on first use; later calls return the same running node. */
    public static synchronized ElasticsearchLauncher start() {
        if (running == null) {
            try {
                String host = System.getProperty("elasticsearch.host", "127.0.0.1");
                int port = Integer.getInteger("elasticsearch.port", freePort());
                Settings settings = Settings.builder()
                        .put("path.home", Files.createTempDirectory("elasticsearch").toString())
                        .put("network.host", host)
                        .put("http.port", port)
                        .put("transport.port", freePort())
                        .put("discovery.type", "single-node")
                        .put("transport.type", "netty4")
                        .put("http.type", "netty4")
                        .build();
                Node node = new EmbeddedNode(
                        InternalSettingsPreparer.prepareEnvironment(settings, Collections.emptyMap(), null, () -> "node"));
                node.start();
                running = new ElasticsearchLauncher(node, host, port);
                Runtime.getRuntime().addShutdownHook(new Thread(running::stop));
            } catch (Exception e) {
                throw new IllegalStateException("Could not start Elasticsearch", e);
            }
        }
        return running;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        try {
            node.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static final class EmbeddedNode extends Node {

        EmbeddedNode(Environment environment) {
            super(environment, List.of(Netty4Plugin.class), true);
        }
    }
}
