/*
 * Builds, reads and updates the engine's configuration kept in an XML file, which defaults to
 * conf.xml in the working directory whenever the path passed in is null. readConfiguration parses
 * the file into a configuration object. saveDatastore loads the same file as a DOM through
 * createConfigurationWriter, removes any datastore with the same name, appends the new datastore's
 * element, and writes the whole document back over the file.
 */
package org.ralvenex.extension.helper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.configuration.DataCleanerConfigurationImpl;
import org.ralvenex.configuration.DataCleanerHomeFolderImpl;
import org.ralvenex.configuration.DomConfigurationWriter;
import org.ralvenex.configuration.JaxbConfigurationReader;
import org.ralvenex.connection.CsvDatastore;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DynamoDbDatastore;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.ExcelDatastore;
import org.ralvenex.connection.JdbcDatastore;
import org.ralvenex.connection.KafkaDatastore;
import org.ralvenex.connection.MongoDbDatastore;
import org.ralvenex.repository.file.FileRepository;
import org.ralvenex.util.xml.XmlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataCleanerConfigurationHelper {

    /**
     * Resolved once, when the class loads, from user.dir, so later changes to that property do not
     * move the default.
     */
    private static final String DEFAULT_CONF_XML = System.getProperty("user.dir") + File.separator + "conf.xml";

    /**
     * create DataCleaner configuration Bean
     *
     * @return
     */
    public static DataCleanerConfiguration createConfiguration() {
        // The home folder is the working directory; no configuration file is read here.
        return new DataCleanerConfigurationImpl()
                .withHomeFolder(new DataCleanerHomeFolderImpl(new FileRepository(System.getProperty("user.dir"))));
    }

    /**
     * read configuration from conf.xml file @param confXmlPath
     *
     * @return
     * @throws IOException
     */
    public static DataCleanerConfiguration readConfiguration(String confXmlPath) throws IOException {
        confXmlPath = Optional.ofNullable(confXmlPath).orElse(DEFAULT_CONF_XML);

        // The whole file is read as UTF-8, then turned back into UTF-8 bytes so the reader
        // receives a stream; a missing file raises IOException.
        String fileContent = FileUtils.readFileToString(new File(confXmlPath), StandardCharsets.UTF_8);
        InputStream inputStream = new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.UTF_8));
        JaxbConfigurationReader configurationReader = new JaxbConfigurationReader();
        return configurationReader.read(inputStream);
    }

    /**
     * create ConfigurationWriter bean which configuration information is from conf.xml
     *
     * @return DomConfigurationWriter
     * @throws IOException
     */
    private static DomConfigurationWriter createConfigurationWriter(String confXmlPath) throws IOException {
        // Uses the same default as readConfiguration, so both work on one file.
        confXmlPath = Optional.ofNullable(confXmlPath).orElse(DEFAULT_CONF_XML);

        String fileContent = FileUtils.readFileToString(new File(confXmlPath), StandardCharsets.UTF_8);
        InputStream inputStream = new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.UTF_8));
        Document confDocument = XmlUtils.parseDocument(inputStream);
        return new DomConfigurationWriter(confDocument);
    }

    /**
     * save a datastore into configuration file(file path) @param confXmlPath @param datastore @throws IOException
     */
    public static synchronized void saveDatastore(String confXmlPath, Datastore datastore) throws IOException {

        DomConfigurationWriter writer = createConfigurationWriter(confXmlPath);
        Element newDatastoreCatalogElement = null;

        // Runs before the new element is appended, so an entry saved earlier under this name is
        // not kept alongside the new one.
        writer.removeDatastore(datastore.getName());
        // The first matching instanceof branch wins; a type none of them matches leaves the
        // element null when it is appended.
        if (datastore instanceof JdbcDatastore) {
            newDatastoreCatalogElement = writer.toElement((JdbcDatastore) datastore);
        } else if (datastore instanceof ElasticSearchDatastore) {
            newDatastoreCatalogElement = writer.toElement((ElasticSearchDatastore) datastore);
        } else if (datastore instanceof MongoDbDatastore) {
            newDatastoreCatalogElement = writer.toElement((MongoDbDatastore) datastore);
        } else if (datastore instanceof DynamoDbDatastore) {
            newDatastoreCatalogElement = writer.toElement((DynamoDbDatastore) datastore);
        } else if (datastore instanceof KafkaDatastore) {
            newDatastoreCatalogElement = writer.toElement((KafkaDatastore) datastore);
        } else if (datastore instanceof ExcelDatastore) {
            ExcelDatastore excelDatastore = (ExcelDatastore) datastore;
            // File-based datastores pass their filename as an extra argument.
            newDatastoreCatalogElement = writer.toElement(excelDatastore, excelDatastore.getFilename());
        } else if (datastore instanceof CsvDatastore) {
            CsvDatastore csvDatastore = (CsvDatastore) datastore;
            newDatastoreCatalogElement = writer.toElement(csvDatastore, csvDatastore.getFilename());
        }
        // todo: add all type datastore

        writer.getDatastoreCatalogElement().appendChild(newDatastoreCatalogElement);
        Document confDocument = writer.getDocument();

        // Resolves the path the same way as the read above, so the file that was read is
        // overwritten in full; static synchronized keeps read-modify-write calls in this JVM from
        // interleaving.
        try (OutputStream out = new FileOutputStream(Optional.ofNullable(confXmlPath).orElse(DEFAULT_CONF_XML))) {
            XmlUtils.writeDocument(confDocument, out);
        }
    }
}
