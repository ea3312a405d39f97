// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.configuration;

import java.util.Map;

import org.ralvenex.connection.CsvDatastore;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DynamoDbDatastore;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.ExcelDatastore;
import org.ralvenex.connection.JdbcDatastore;
import org.ralvenex.connection.KafkaDatastore;
import org.ralvenex.connection.MongoDbDatastore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Edits the datastore catalog of a configuration document. Each datastore is one element named
 * by its kind, with a name attribute and one child element per setting; JaxbConfigurationReader
 * reads the same form.
 */
public class DomConfigurationWriter {

    static final String CATALOG = "datastore-catalog";

    private final Document document;

    public DomConfigurationWriter(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public Element getDatastoreCatalogElement() {
        NodeList catalogs = document.getElementsByTagName(CATALOG);
        if (catalogs.getLength() > 0) {
            return (Element) catalogs.item(0);
        }
        return (Element) document.getDocumentElement().appendChild(document.createElement(CATALOG));
    }

    /** Removes the datastore of that name; true when there was one. */
    public boolean removeDatastore(String name) {
        NodeList children = getDatastoreCatalogElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && name.equals(((Element) child).getAttribute("name"))) {
                child.getParentNode().removeChild(child);
                return true;
            }
        }
        return false;
    }

    public Element toElement(JdbcDatastore datastore) {
        Element element = element("jdbc-datastore", datastore);
        setting(element, "url", datastore.getJdbcUrl());
        setting(element, "driver", datastore.getDriverClass());
        setting(element, "username", datastore.getUsername());
        setting(element, "password", datastore.getPassword());
        setting(element, "multiple-connections", String.valueOf(datastore.isMultipleConnections()));
        setting(element, "catalog-name", datastore.getCatalogName());
        return element;
    }

    public Element toElement(ElasticSearchDatastore datastore) {
        Element element = element("elasticsearch-datastore", datastore);
        setting(element, "hostname", datastore.getHostname());
        setting(element, "port", String.valueOf(datastore.getPort()));
        setting(element, "index-name", datastore.getIndexName());
        setting(element, "username", datastore.getUsername());
        setting(element, "password", datastore.getPassword());
        setting(element, "ssl", String.valueOf(datastore.getSsl()));
        return element;
    }

    public Element toElement(MongoDbDatastore datastore) {
        return properties(element("mongodb-datastore", datastore), datastore.getProperties());
    }

    public Element toElement(DynamoDbDatastore datastore) {
        return properties(element("dynamodb-datastore", datastore), datastore.getProperties());
    }

    public Element toElement(KafkaDatastore datastore) {
        return properties(element("kafka-datastore", datastore), datastore.getProperties());
    }

    public Element toElement(ExcelDatastore datastore, String filename) {
        Element element = element("excel-datastore", datastore);
        setting(element, "filename", filename);
        return element;
    }

    public Element toElement(CsvDatastore datastore, String filename) {
        Element element = element("csv-datastore", datastore);
        setting(element, "filename", filename);
        return element;
    }

    private Element element(String kind, Datastore datastore) {
        Element element = document.createElement(kind);
        element.setAttribute("name", datastore.getName());
        if (datastore.getDescription() != null) {
            element.setAttribute("description", datastore.getDescription());
        }
        return element;
    }

    private Element properties(Element element, Map<String, String> properties) {
        properties.forEach((key, value) -> setting(element, key, value));
        return element;
    }

    private void setting(Element element, String name, String value) {
        if (value != null) {
            element.appendChild(document.createElement(name)).setTextContent(value);
        }
    }
}
