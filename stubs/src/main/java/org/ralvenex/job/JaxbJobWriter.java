// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.job;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.metamodel.schema.NamedStructure;
import org.ralvenex.api.InputColumn;
import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.connection.Datastore;
import org.ralvenex.data.MetaModelInputColumn;
import org.ralvenex.job.builder.AnalyzerComponentBuilder;
import org.ralvenex.job.builder.ComponentBuilder;
import org.ralvenex.job.builder.FilterComponentBuilder;
import org.ralvenex.reference.Dictionary;
import org.ralvenex.util.xml.XmlUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a job as XML: its datastore and source columns, then each filter and analyzer with its
 * name, display name, configured properties and, for analyzers, the outcomes they require.
 */
public class JaxbJobWriter {

    private final DataCleanerConfiguration configuration;

    public JaxbJobWriter(DataCleanerConfiguration configuration) {
        this.configuration = configuration;
    }

    public void write(AnalysisJob job, OutputStream outputStream) {
        write(job, outputStream, false);
    }

    public void write(AnalysisJob job, OutputStream outputStream, boolean closeStream) {
        Document document = XmlUtils.createDocument();
        Element root = child(document, "job");
        Element source = child(root, "source");
        child(source, "datastore").setAttribute("ref", job.getDatastore().getName());
        Element columns = child(source, "columns");
        for (MetaModelInputColumn column : job.getSourceColumns()) {
            Element element = child(columns, "column");
            element.setAttribute("name", column.getName());
            element.setAttribute("path", column.getPhysicalColumn().getQualifiedLabel());
        }
        for (FilterComponentBuilder<?, ?> filter : job.getFilterJobs()) {
            component(child(root, "filter"), filter);
        }
        for (AnalyzerComponentBuilder<?> analyzer : job.getAnalyzerJobs()) {
            Element element = component(child(root, "analyzer"), analyzer);
            if (analyzer.getComponentRequirement() != null) {
                element.setAttribute("requires", analyzer.getComponentRequirement().toString());
            }
        }
        try {
            XmlUtils.writeDocument(document, outputStream);
            if (closeStream) {
                outputStream.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Element component(Element element, ComponentBuilder<?, ?> builder) {
        element.setAttribute("name", builder.getName());
        element.setAttribute("descriptor", builder.getDescriptor().getDisplayName());
        builder.getConfiguredProperties().forEach((name, value) -> {
            Element property = child(element, "property");
            property.setAttribute("name", name);
            property.setAttribute("value", text(value));
        });
        return element;
    }

    private static Element child(Node parent, String name) {
        Document document = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        return (Element) parent.appendChild(document.createElement(name));
    }

    private static String text(Object value) {
        if (value instanceof Object[]) {
            return Arrays.stream((Object[]) value).map(JaxbJobWriter::text).collect(Collectors.joining(","));
        }
        if (value instanceof Pair) {
            return text(((Pair<?, ?>) value).getLeft()) + "=" + text(((Pair<?, ?>) value).getRight());
        }
        if (value instanceof InputColumn) {
            return ((InputColumn<?>) value).getName();
        }
        if (value instanceof NamedStructure) {
            return ((NamedStructure) value).getName();
        }
        if (value instanceof Datastore) {
            return ((Datastore) value).getName();
        }
        if (value instanceof Dictionary) {
            return ((Dictionary) value).getName();
        }
        if (value instanceof Date) {
            return ((Date) value).toInstant().toString();
        }
        return String.valueOf(value);
    }
}
