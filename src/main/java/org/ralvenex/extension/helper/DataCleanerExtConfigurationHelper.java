/*
 * Reads, seeds and edits an XML configuration file, and turns an analysis job into XML text.
 * readConfiguration and saveDatastore fall back to conf.xml in the working directory when given a
 * null path. saveDatastore reads and parses the existing file into a DOM through
 * createConfigurationWriter, edits the datastore catalog in memory, then writes the whole document
 * back to the same path, so the file must already exist; copyConfFileFromTmpl can create it from
 * the classpath template. saveDatastore is synchronized on the class, so its read-modify-write
 * runs for one caller at a time within this JVM.
 */
package org.ralvenex.extension.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.ralvenex.configuration.DataCleanerConfiguration;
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
import org.ralvenex.extension.job.AnalysisJobHelper;
import org.ralvenex.job.AnalysisJob;
import org.ralvenex.job.JaxbJobWriter;
import org.ralvenex.util.xml.XmlUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataCleanerExtConfigurationHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataCleanerExtConfigurationHelper.class);

    /**
     * The classpath*: prefix searches every classpath root, but copyConfFileFromTmpl uses only the
     * first match.
     */
    private static final String DEFAULT_CONF_TMPL = "classpath*:template/conf.tmpl";
    /**
     * Computed once, when the class loads, from the user.dir system property.
     */
    private static final String DEFAULT_CONF_XML = System.getProperty("user.dir") + File.separator + "conf.xml";

    /**
     * The file is decoded as UTF-8 and then re-encoded to bytes for the JAXB reader; a missing
     * file raises IOException from FileUtils.
     */
    public static DataCleanerConfiguration readConfiguration(String confXmlPath) throws IOException {
        confXmlPath = Optional.ofNullable(confXmlPath).orElse(DEFAULT_CONF_XML);
        final String fileContent = FileUtils.readFileToString(new File(confXmlPath), StandardCharsets.UTF_8);
        final InputStream inputStream =  new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.UTF_8));
        final JaxbConfigurationReader configurationReader = new JaxbConfigurationReader();
        return configurationReader.read(inputStream);
    }

    /**
     * Builds the job from the helper's builder and writes it with the helper's own configuration,
     * returning the XML as a UTF-8 string.
     */
    public static String getJobXmlStr(final AnalysisJobHelper analysisJobHelper) {
        final JaxbJobWriter jaxbJobWriter = new JaxbJobWriter(analysisJobHelper.getConfiguration());
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            final AnalysisJob analysisJob = analysisJobHelper.getAnalysisJobBuilder().toAnalysisJob();
            jaxbJobWriter.write(analysisJob,outputStream,false);
            return outputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }finally {
            try { outputStream.close(); } catch (IOException e) {}
        }
    }

    /**
     * Overwrites confXmlPath with the template, with no null default here. A failure to find the
     * template becomes a RuntimeException, while a failure to write the file propagates as
     * IOException.
     */
    public static void copyConfFileFromTmpl(String confXmlPath) throws IOException {
        InputStream templateStream = null;
        try {
            ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
            Resource[] templateResources = resolver.getResources(DEFAULT_CONF_TMPL);
            Resource templateResource = templateResources[0];
            templateStream = templateResource.getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        FileUtils.copyInputStreamToFile(templateStream,new File(confXmlPath));
    }

    /**
     * For each datastore, any entry with the same name is removed first, so saving a name that is
     * already in the file replaces that entry instead of adding a second one.
     */
    public static synchronized void saveDatastore(String confXmlPath
            , List<Datastore> datastores) throws IOException {
        confXmlPath = Optional.ofNullable(confXmlPath).orElse(DEFAULT_CONF_XML);
        if(LOGGER.isInfoEnabled()) {
            LOGGER.info("ConfXmlPath -> {}",confXmlPath);
        }
        final DomConfigurationWriter writer = createConfigurationWriter(confXmlPath);
        for(Datastore datastore : datastores) {
            writer.removeDatastore(datastore.getName());
            Element newDatastoreCatalogElement = null;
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
                // For file-based datastores, the datastore's own filename is passed as the file
                // path stored in its element.
                final ExcelDatastore excelDatastore = (ExcelDatastore) datastore;
                newDatastoreCatalogElement = writer.toElement(excelDatastore,excelDatastore.getFilename());
            } else if (datastore instanceof CsvDatastore) {
                final CsvDatastore csvDatastore = (CsvDatastore) datastore;
                newDatastoreCatalogElement = writer.toElement(csvDatastore,csvDatastore.getFilename());
            }
            // The new element is added at the end of the catalog, after any entries already there.
            writer.getDatastoreCatalogElement().appendChild(newDatastoreCatalogElement);
        }
        final Document confDocument = writer.getDocument();
        // The file is truncated and rewritten only after every edit has been made in memory, so an
        // exception in the loop leaves the file as it was.
        try (final OutputStream out = new FileOutputStream(confXmlPath)) {
            XmlUtils.writeDocument(confDocument,out);
        }
    }

    /**
     * Uses the same UTF-8 read as readConfiguration, but parses the text into a DOM so that the
     * writer can edit it.
     */
    private static DomConfigurationWriter createConfigurationWriter(String confXmlPath) throws IOException {
        final String fileContent = FileUtils.readFileToString(new File(confXmlPath), StandardCharsets.UTF_8);
        final InputStream inputStream =  new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.UTF_8));
        final Document confDocument = XmlUtils.parseDocument(inputStream);
        return new DomConfigurationWriter(confDocument);
    }

}
