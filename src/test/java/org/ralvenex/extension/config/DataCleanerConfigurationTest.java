/*
 * Starts the Spring context of DataCleanerConfiguration and checks the component registry it
 * provides. The test checks how many filters, analyzers and transformers it holds, and that
 * components of this extension sit beside library ones such as the dictionary and JavaScript
 * filters.
 */
package org.ralvenex.extension.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.ralvenex.beans.filter.DictionaryFilter;
import org.ralvenex.beans.script.JavaScriptFilter;
import org.ralvenex.beans.transform.WhitespaceTrimmerTransformer;
import org.ralvenex.descriptors.ComponentDescriptor;
import org.ralvenex.descriptors.SimpleDescriptorProvider;
import org.ralvenex.extension.analyzer.status.StatusAnalyzer;
import org.ralvenex.extension.filter.CharacterFilter;
import org.ralvenex.extension.filter.UniqueFilter;
import org.ralvenex.extension.output.CreateExcelSpreadsheetAnalyzer;
import org.ralvenex.extension.writer.InsertIntoElasticSearchWriter;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DataCleanerConfigurationTest {

    @Test
    void theSpringContextYieldsTheRegistryOfEveryRegisteredComponent() {
        // Try-with-resources closes the context when the checks end, whether they pass or fail.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(DataCleanerConfiguration.class)) {
            SimpleDescriptorProvider provider = context.getBean(SimpleDescriptorProvider.class);
            // Exact counts of 24 filters, 24 analyzers and 21 transformers, so registering or
            // removing any component means changing these numbers.
            assertEquals(List.of(24, 24, 21), List.of(provider.getFilterDescriptors().size(),
                    provider.getAnalyzerDescriptors().size(), provider.getTransformerDescriptors().size()));
            // Compared as sets of classes, so other registered filters don't affect the
            // containsAll check.
            Set<Class<?>> classes = provider.getFilterDescriptors().stream().map(ComponentDescriptor::getComponentClass)
                    .collect(Collectors.toSet());
            assertTrue(classes.containsAll(List.of(CharacterFilter.class, UniqueFilter.class, DictionaryFilter.class, JavaScriptFilter.class)));
            assertTrue(provider.getAnalyzerDescriptors().stream().map(ComponentDescriptor::getComponentClass)
                    .collect(Collectors.toSet()).containsAll(List.of(StatusAnalyzer.class, CreateExcelSpreadsheetAnalyzer.class,
                            InsertIntoElasticSearchWriter.class)));
            assertTrue(provider.getTransformerDescriptors().stream().anyMatch(d -> d.getComponentClass() == WhitespaceTrimmerTransformer.class));
            // Checks the display name a filter is found by, not just its class.
            assertTrue(provider.getFilterDescriptors().stream().anyMatch(d -> d.getDisplayName().equals("Character filter")));
        }
    }
}
