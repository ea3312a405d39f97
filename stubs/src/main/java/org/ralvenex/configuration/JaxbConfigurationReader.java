// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ralvenex.connection.CsvDatastore;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DynamoDbDatastore;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.ExcelDatastore;
import org.ralvenex.connection.JdbcDatastore;
import org.ralvenex.connection.KafkaDatastore;
import org.ralvenex.connection.MongoDbDatastore;
import org.ralvenex.util.xml.XmlUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads the configuration that DomConfigurationWriter writes: a catalog of datastores. */
public class JaxbConfigurationReader {

    public DataCleanerConfiguration read(InputStream inputStream) throws IOException {
        List<Datastore> datastores = new ArrayList<>();
        NodeList catalogs = XmlUtils.parseDocument(inputStream).getElementsByTagName(DomConfigurationWriter.CATALOG);
        NodeList children = catalogs.getLength() == 0 ? null : catalogs.item(0).getChildNodes();
        for (int i = 0; children != null && i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element element = (Element) children.item(i);
                Datastore datastore = toDatastore(element);
                if (element.hasAttribute("description")) {
                    datastore.setDescription(element.getAttribute("description"));
                }
                datastores.add(datastore);
            }
        }
        return new DataCleanerConfigurationImpl().withDatastores(datastores);
    }

    private static Datastore toDatastore(Element element) throws IOException {
        Map<String, String> settings = new LinkedHashMap<>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                settings.put(child.getNodeName(), child.getTextContent());
            }
        }
        String name = element.getAttribute("name");
        switch (element.getTagName()) {
            case "jdbc-datastore":
                return new JdbcDatastore(name, settings.get("url"), settings.get("driver"), settings.get("username"),
                        settings.get("password"), Boolean.parseBoolean(settings.get("multiple-connections")), null,
                        settings.get("catalog-name"));
            case "elasticsearch-datastore":
                return new ElasticSearchDatastore(name, settings.get("hostname"), Integer.valueOf(settings.get("port")),
                        settings.get("index-name"), null, settings.get("username"), settings.get("password"),
                        Boolean.parseBoolean(settings.get("ssl")));
            case "csv-datastore":
                return new CsvDatastore(name, settings.get("filename"));
            case "excel-datastore":
                return new ExcelDatastore(name, settings.get("filename"));
            case "mongodb-datastore":
                return new MongoDbDatastore(name, settings);
            case "dynamodb-datastore":
                return new DynamoDbDatastore(name, settings);
            case "kafka-datastore":
                return new KafkaDatastore(name, settings);
            default:
                throw new IOException("Unknown datastore element: " + element.getTagName());
        }
    }
}
