/*
 * Builds one Spring-managed descriptor provider that lists the analyzers, transformers and filters
 * a job can use. descriptorProvider creates the provider, passes it through seven private helpers
 * in a fixed order, and returns it as the bean. Each helper wraps component classes with the
 * matching Descriptors factory (ofAnalyzer, ofTransformer or ofFilter) and hands the result to the
 * provider's add method for that kind. The provider instance is the only shared state: the helpers
 * only add to it, return nothing and never read it. Writers and file outputs have no kind of their
 * own here and are registered as analyzers.
 */
package org.ralvenex.extension.config;

import org.ralvenex.beans.BooleanAnalyzer;
import org.ralvenex.beans.CharacterSetDistributionAnalyzer;
import org.ralvenex.beans.CompletenessAnalyzer;
import org.ralvenex.beans.DateAndTimeAnalyzer;
import org.ralvenex.beans.NumberAnalyzer;
import org.ralvenex.beans.ReferenceDataMatcherAnalyzer;
import org.ralvenex.beans.StringAnalyzer;
import org.ralvenex.beans.filter.CaptureChangedRecordsFilter;
import org.ralvenex.beans.filter.CompareFilter;
import org.ralvenex.beans.filter.DateRangeFilter;
import org.ralvenex.beans.filter.DictionaryFilter;
import org.ralvenex.beans.filter.EqualsFilter;
import org.ralvenex.beans.filter.NullCheckFilter;
import org.ralvenex.beans.filter.NumberRangeFilter;
import org.ralvenex.beans.filter.StringContainsFilter;
import org.ralvenex.beans.filter.StringLengthRangeFilter;
import org.ralvenex.beans.filter.StringPatternFilter;
import org.ralvenex.beans.filter.StringValueRangeFilter;
import org.ralvenex.beans.numbers.GenerateIdTransformer;
import org.ralvenex.beans.numbers.GenerateUUIDTransformer;
import org.ralvenex.beans.numbers.IncrementNumberTransformer;
import org.ralvenex.beans.numbers.RoundNumberTransformer;
import org.ralvenex.beans.referentialintegrity.ReferentialIntegrityAnalyzer;
import org.ralvenex.beans.script.JavaScriptAdvancedTransformer;
import org.ralvenex.beans.script.JavaScriptFilter;
import org.ralvenex.beans.script.JavaScriptTransformer;
import org.ralvenex.beans.standardize.UrlStandardizerTransformer;
import org.ralvenex.beans.stringpattern.PatternFinderAnalyzer;
import org.ralvenex.beans.transform.ConcatenatorTransformer;
import org.ralvenex.beans.transform.ELTransformer;
import org.ralvenex.beans.transform.MathFormulaTransformer;
import org.ralvenex.beans.transform.PlainSearchReplaceTransformer;
import org.ralvenex.beans.transform.RegexParserTransformer;
import org.ralvenex.beans.transform.RegexSearchReplaceTransformer;
import org.ralvenex.beans.transform.RemoveSubstringTransformer;
import org.ralvenex.beans.transform.RemoveUnwantedCharsTransformer;
import org.ralvenex.beans.transform.TextCaseTransformer;
import org.ralvenex.beans.transform.TokenizerTransformer;
import org.ralvenex.beans.transform.WhitespaceTrimmerTransformer;
import org.ralvenex.beans.uniqueness.UniqueKeyCheckAnalyzer;
import org.ralvenex.beans.valuedist.ValueDistributionAnalyzer;
import org.ralvenex.beans.valuematch.ValueMatchAnalyzer;
import org.ralvenex.beans.writers.DeleteFromTableAnalyzer;
import org.ralvenex.beans.writers.InsertIntoTableAnalyzer;
import org.ralvenex.beans.writers.UpdateTableAnalyzer;
import org.ralvenex.components.annotate.MarkRowsAnalyzer;
import org.ralvenex.components.fillpattern.FillPatternAnalyzer;
import org.ralvenex.components.groovy.GroovyAdvancedTransformer;
import org.ralvenex.components.groovy.GroovySimpleTransformer;
import org.ralvenex.components.maxrows.MaxRowsFilter;
import org.ralvenex.descriptors.Descriptors;
import org.ralvenex.descriptors.SimpleDescriptorProvider;
import org.ralvenex.extension.analyzer.status.StatusAnalyzer;
import org.ralvenex.extension.analyzer.unique.UniqueAnalyzer;
import org.ralvenex.extension.filter.CharacterFilter;
import org.ralvenex.extension.filter.DateFilter;
import org.ralvenex.extension.filter.DateTimeFilter;
import org.ralvenex.extension.filter.GroovyFilter;
import org.ralvenex.extension.filter.NumbericFilter;
import org.ralvenex.extension.filter.RecordMissingFilter;
import org.ralvenex.extension.filter.ReferentialIntegrityFilter;
import org.ralvenex.extension.filter.RegexFilter;
import org.ralvenex.extension.filter.SpeciaCharacterFilter;
import org.ralvenex.extension.filter.TimeFilter;
import org.ralvenex.extension.filter.UniqueFilter;
import org.ralvenex.extension.output.CreateCsvFileAnalyzer;
import org.ralvenex.extension.output.CreateExcelSpreadsheetAnalyzer;
import org.ralvenex.extension.writer.ConsoleWriter;
import org.ralvenex.extension.writer.InsertIntoElasticSearchWriter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DataCleanerConfiguration {

	/**
	 * The bean takes its name, descriptorProvider, from the method, and other beans can have it
	 * injected by the type SimpleDescriptorProvider.
	 */
	@Bean
	public SimpleDescriptorProvider descriptorProvider() {

		// Only this one instance is created, and it is passed to every helper below, so all
		// registrations end up in the object that is returned.
		final SimpleDescriptorProvider simpleDescriptorProvider = new SimpleDescriptorProvider(true);

		// The helpers never read from the provider, so none of them depends on an earlier helper
		// having run; their order only fixes the order in which descriptors are added.
		analyzeConfig(simpleDescriptorProvider);

		transformTextConfig(simpleDescriptorProvider);

		// The scripting helper adds transformers and also one filter, so not all filters are added
		// in transformFilterConfig.
		transformScriptingConfig(simpleDescriptorProvider);

		transformNumberConfig(simpleDescriptorProvider);

		// Only the library's built-in filters are added here; the filters from the extension
		// packages are added later by addCustomComponentsConfig.
		transformFilterConfig(simpleDescriptorProvider);

		// Table writers and the CSV and Excel outputs are added here, all through the analyzer
		// factory and add method.
		transformWriterConfig(simpleDescriptorProvider);

		// The extension components go last, after every built-in group has been added.
		addCustomComponentsConfig(simpleDescriptorProvider);

		// The returned provider becomes the bean, and Spring keeps this reference for anything
		// that injects it.
		return simpleDescriptorProvider;
	}

	/**
	 * Registers components from the org.ralvenex.extension packages. Filters go through
	 * ofFilter and addFilterBeanDescriptor, while writers and analyzers go through ofAnalyzer and
	 * addAnalyzerBeanDescriptor. The descriptor factory and the add method have to name the same
	 * kind of component.
	 */
	private void addCustomComponentsConfig(final SimpleDescriptorProvider simpleDescriptorProvider) {
		// The eleven lines of this block each pair ofFilter with addFilterBeanDescriptor, and the
		// filters are added in the order listed.
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(SpeciaCharacterFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(CharacterFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(NumbericFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(DateFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(TimeFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(DateTimeFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(UniqueFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(GroovyFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(RegexFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(RecordMissingFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(ReferentialIntegrityFilter.class));

		// The console and Elasticsearch writers are added as analyzers, the same way
		// transformWriterConfig handles the table writers.
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(ConsoleWriter.class));
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(InsertIntoElasticSearchWriter.class));

		// These two analyzers come from the extension.analyzer packages and are added after the
		// custom writers.
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(UniqueAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(StatusAnalyzer.class));

	}

	/**
	 * There is no separate writer call on the provider in this class, so the insert, update and
	 * delete table writers all go through ofAnalyzer and addAnalyzerBeanDescriptor.
	 */
	private void transformWriterConfig(final SimpleDescriptorProvider simpleDescriptorProvider) {
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(InsertIntoTableAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(UpdateTableAnalyzer.class));
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(DeleteFromTableAnalyzer.class));

		// The CSV and Excel outputs come from extension.output rather than beans.writers, but they
		// are added through the same analyzer path as the table writers above.
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(CreateCsvFileAnalyzer.class));
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(CreateExcelSpreadsheetAnalyzer.class));
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(CreateExcelSpreadsheetAnalyzer.class));

	}

	/**
	 * Adds twelve filters, each through ofFilter and addFilterBeanDescriptor; to add another
	 * built-in filter, follow the same pairing, because a transformer or analyzer factory would
	 * describe it as the wrong kind.
	 */
	private void transformFilterConfig(final SimpleDescriptorProvider simpleDescriptorProvider) {
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(CaptureChangedRecordsFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(CompareFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(DateRangeFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(EqualsFilter.class));
		// MaxRowsFilter comes from components.maxrows rather than beans.filter, yet it is grouped
		// with the other built-in filters.
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(MaxRowsFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(NullCheckFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(NumberRangeFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(StringContainsFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(StringLengthRangeFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(StringValueRangeFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(StringPatternFilter.class));
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(DictionaryFilter.class));

	}

	/**
	 * Adds only transformers, each through ofTransformer and addTransformerBeanDescriptor.
	 */
	private void transformNumberConfig(final SimpleDescriptorProvider simpleDescriptorProvider) {

		simpleDescriptorProvider.addTransformerBeanDescriptor(Descriptors.ofTransformer(GenerateIdTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(GenerateUUIDTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(IncrementNumberTransformer.class));
		// MathFormulaTransformer comes from beans.transform but is added with the number
		// transformers here, not in transformTextConfig.
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(MathFormulaTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(RoundNumberTransformer.class));

	}

	/**
	 * Adds the EL, Groovy and JavaScript transformers first, then the JavaScript filter.
	 */
	private void transformScriptingConfig(final SimpleDescriptorProvider simpleDescriptorProvider) {

		simpleDescriptorProvider.addTransformerBeanDescriptor(Descriptors.ofTransformer(ELTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(GroovySimpleTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(GroovyAdvancedTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(JavaScriptAdvancedTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(JavaScriptTransformer.class));

		// JavaScriptFilter is a filter, so even inside this transformer group it goes through
		// ofFilter and addFilterBeanDescriptor to keep the factory and the add method on the same
		// kind.
		simpleDescriptorProvider.addFilterBeanDescriptor(Descriptors.ofFilter(JavaScriptFilter.class));

	}

	/**
	 * Adds the text transformers, each through ofTransformer and addTransformerBeanDescriptor;
	 * this helper runs second, straight after analyzeConfig.
	 */
	private void transformTextConfig(final SimpleDescriptorProvider simpleDescriptorProvider) {
		simpleDescriptorProvider.addTransformerBeanDescriptor(Descriptors.ofTransformer(ConcatenatorTransformer.class));

		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(PlainSearchReplaceTransformer.class));
		simpleDescriptorProvider.addTransformerBeanDescriptor(Descriptors.ofTransformer(RegexParserTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(RegexSearchReplaceTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(RegexSearchReplaceTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(RemoveSubstringTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(RemoveUnwantedCharsTransformer.class));
		simpleDescriptorProvider.addTransformerBeanDescriptor(Descriptors.ofTransformer(TextCaseTransformer.class));
		simpleDescriptorProvider.addTransformerBeanDescriptor(Descriptors.ofTransformer(TokenizerTransformer.class));
		// UrlStandardizerTransformer comes from beans.standardize, but it is added with the text
		// transformers because it works on string values like the others in this group.
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(UrlStandardizerTransformer.class));
		simpleDescriptorProvider
				.addTransformerBeanDescriptor(Descriptors.ofTransformer(WhitespaceTrimmerTransformer.class));
	}

	/**
	 * Adds the profiling analyzers through ofAnalyzer and addAnalyzerBeanDescriptor; this helper
	 * runs first, so these are the first descriptors the provider receives.
	 */
	private void analyzeConfig(final SimpleDescriptorProvider simpleDescriptorProvider) {
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(StringAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(ValueMatchAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(DateAndTimeAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(BooleanAnalyzer.class));
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(CharacterSetDistributionAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(CompletenessAnalyzer.class));
		// FillPatternAnalyzer and MarkRowsAnalyzer come from the components packages rather than
		// beans, yet they are added in this same group.
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(FillPatternAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(MarkRowsAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(NumberAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(PatternFinderAnalyzer.class));
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(ReferenceDataMatcherAnalyzer.class));
		// ReferentialIntegrityAnalyzer is added here as an analyzer, and the separate
		// ReferentialIntegrityFilter from the extension packages is added later as a filter in
		// addCustomComponentsConfig.
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(ReferentialIntegrityAnalyzer.class));
		simpleDescriptorProvider.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(UniqueKeyCheckAnalyzer.class));
		simpleDescriptorProvider
				.addAnalyzerBeanDescriptor(Descriptors.ofAnalyzer(ValueDistributionAnalyzer.class));
	}

}
