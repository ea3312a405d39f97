/*
 * Builds a data quality analysis job through chained calls, then runs it or writes it out as XML.
 * A datastore is set first. withSourceColumns then registers a table's columns and indexes them by
 * table and column name, so that the overloads taking names can resolve InputColumn objects
 * through getInputColumn. Each filter or analyzer method adds a component to the one shared
 * AnalysisJobBuilder and records it under its name. The outcome methods later look components up
 * by those names to make an analyzer depend on chosen filter outcomes, while run, getJobXmlStr and
 * close act on that same builder state.
 */
package org.ralvenex.extension.job;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.schema.Table;
import org.ralvenex.api.InputColumn;
import org.ralvenex.beans.filter.DateRangeFilter;
import org.ralvenex.beans.filter.DictionaryFilter;
import org.ralvenex.beans.filter.NullCheckFilter;
import org.ralvenex.beans.filter.NumberRangeFilter;
import org.ralvenex.beans.filter.StringLengthRangeFilter;
import org.ralvenex.beans.script.JavaScriptFilter;
import org.ralvenex.configuration.DataCleanerConfiguration;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.data.MetaModelInputColumn;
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
import org.ralvenex.extension.helper.DataCleanerConfigurationHelper;
import org.ralvenex.extension.utils.ValidationUtil;
import org.ralvenex.extension.writer.InsertIntoElasticSearchWriter;
import org.ralvenex.job.AnalysisJob;
import org.ralvenex.job.CompoundComponentRequirement;
import org.ralvenex.job.FilterOutcome;
import org.ralvenex.job.JaxbJobWriter;
import org.ralvenex.job.builder.AnalysisJobBuilder;
import org.ralvenex.job.builder.AnalyzerComponentBuilder;
import org.ralvenex.job.builder.FilterComponentBuilder;
import org.ralvenex.job.runner.AnalysisResultFuture;
import org.ralvenex.job.runner.AnalysisRunner;
import org.ralvenex.job.runner.AnalysisRunnerImpl;
import org.ralvenex.reference.Dictionary;

/**
 * Holds one job builder and its configuration for its whole life; every with method mutates them
 * and returns this same instance so calls can be chained.
 */
public class AnalysisJobHelper implements Closeable {

	/**
	 * Set once in a constructor and shared by the builder, the runner in run and the XML writer,
	 * so all three see the same settings.
	 */
	private DataCleanerConfiguration configuration;
	/**
	 * Every component is added here; the name maps below hold references to components inside this
	 * builder, not separate copies.
	 */
	private AnalysisJobBuilder analysisJobBuilder;
	/**
	 * Null until run is called; each later run replaces it with the future of the newly started
	 * job.
	 */
	private AnalysisResultFuture analysisResultFuture;

	/**
	 * Per table name, the source columns of that table as rebuilt on the latest withSourceColumns
	 * call for it.
	 */
	private Map<String, List<InputColumn<?>>> tableColumnListMap;

	/**
	 * Table name to (column name to column), case-insensitive at both levels; getInputColumn reads
	 * only this index, so any name-based overload needs withSourceColumns for that table first.
	 */
	private Map<String, Map<String, InputColumn<?>>> tableColumnsMap;

	/**
	 * Free-form messages per table name, appended through addTableLog.
	 */
	private Map<String, List<String>> tableLogsMap;

	/**
	 * Filters keyed by component name, read by the outcome methods to fetch a filter's outcomes;
	 * keys ignore case, so a filter named "check" after one named "Check" replaces the entry while
	 * both stay in the job.
	 */
	private Map<String, FilterComponentBuilder<?, ?>> filterMap;

	/**
	 * Analyzers and writers keyed by component name, looked up as the target of outcome
	 * requirements; same case rule as filterMap.
	 */
	private Map<String, AnalyzerComponentBuilder<?>> analyzerMap;

	private AnalysisJobHelper() {
		// Configuration built in code, for callers without a configuration file.
		this.configuration = DataCleanerConfigurationHelper.createConfiguration();
		this.analysisJobBuilder = new AnalysisJobBuilder(configuration);
		init();
	}

	private AnalysisJobHelper(String confXmlPath) throws IOException {
		// Configuration is read from confXmlPath; the declared IOException propagates out of
		// build(String).
		this.configuration = DataCleanerConfigurationHelper.readConfiguration(confXmlPath);
		this.analysisJobBuilder = new AnalysisJobBuilder(configuration);
		init();
	}

	/**
	 * Every map is a case-insensitive TreeMap, so "Orders", "ORDERS" and "orders" are one key;
	 * both constructors call this before any with method can touch the maps.
	 */
	private void init() {
		tableColumnListMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
		tableColumnsMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
		tableLogsMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
		filterMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
		analyzerMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Constructors are private, so build is the way in from outside; since the helper is Closeable
	 * the result can sit in try-with-resources.
	 */
	public static AnalysisJobHelper build() throws IOException {
		return new AnalysisJobHelper();
	}

	public static AnalysisJobHelper build(String confXmlPath) throws IOException {
		return new AnalysisJobHelper(confXmlPath);
	}

	/**
	 * Either withDatastore overload has to come before withSourceColumns, which resolves schema
	 * objects through the builder's datastore connection.
	 */
	public AnalysisJobHelper withDatastore(String datastore) {
		analysisJobBuilder.setDatastore(datastore);
		return this;
	}

	public AnalysisJobHelper withDatastore(Datastore datastore) {
		analysisJobBuilder.setDatastore(datastore);
		return this;
	}

	public AnalysisJobHelper withSourceColumns(String schemaName, String tableName, String[] columnNames) {
		// The connection belongs to the datastore set by withDatastore; schema, table and column
		// names are resolved through its schema navigator.
		DatastoreConnection con = analysisJobBuilder.getDatastoreConnection();
		Column[] cols = con.getSchemaNavigator().convertToColumns(schemaName, tableName, columnNames);
		// The resolved columns join the job's source columns; the steps below rebuild the
		// per-table indexes from the builder's full list, not from cols alone.
		analysisJobBuilder.addSourceColumns(cols);

		// Collects every source column of this table added so far, so calling this for table T
		// with column A and then with column B leaves both A and B in the entry.
		List<InputColumn<?>> sourceColumns = listInputColumns(tableName);

		tableColumnListMap.put(tableName, sourceColumns);

		// uniqueIndex keys each column by its name and throws IllegalArgumentException if two
		// columns in the list share a name.
		Map<String, InputColumn<?>> tableColumns = Maps.uniqueIndex(sourceColumns,
				new Function<InputColumn<?>, String>() {
					@Override
					public String apply(InputColumn<?> input) {
						return input.getName();
					}
				});

		// Copying into a case-insensitive map lets getInputColumn("orders", "ID") find a column
		// named id in table Orders.
		Map<String, InputColumn<?>> tableColumnsTree = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
		tableColumnsTree.putAll(tableColumns);
		tableColumnsMap.put(tableName, tableColumnsTree);

		return this;
	}

	/**
	 * Like every table-and-column overload, resolves the column through getInputColumn; an
	 * unregistered table or column yields null, which is passed on as the input column.
	 */
	public AnalysisJobHelper withUniqueFilter(String name, String tableName, String inputColumn) {

		return withUniqueFilter(name, getInputColumn(tableName, inputColumn));

	}

	public AnalysisJobHelper withUniqueFilter(String name, InputColumn<?> inputColumn) {

		// Adds the filter to the job with one input column; setName together with filterMap.put
		// makes it reachable from the outcome methods by that name.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(UniqueFilter.class)
				.addInputColumn(inputColumn);
		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withSpeciaCharacterFilter(String name, String tableName, String inputColumn,
			Boolean validFullWidth, Boolean validHalfWidth, Boolean validGarbled, String inputCharset) {
		return withSpeciaCharacterFilter(name, getInputColumn(tableName, inputColumn), validFullWidth, validHalfWidth,
				validGarbled,
				inputCharset);
	}


	public AnalysisJobHelper withSpeciaCharacterFilter(String name, InputColumn<?> inputColumn, Boolean validFullWidth,
			Boolean validHalfWidth, Boolean validGarbled, String inputCharset) {

		// The charset property is always NONE here, so the caller's charset choice travels only
		// through inputCharset; the three Boolean flags go through as given, null included.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(SpeciaCharacterFilter.class)
				.addInputColumn(inputColumn)
				.setConfiguredProperty("Valid full width", validFullWidth)
				.setConfiguredProperty("Valid half width", validHalfWidth)
				.setConfiguredProperty("Valid garbled", validGarbled)
				.setConfiguredProperty("charset", SpeciaCharacterFilter.CharsetEnum.NONE)
				.setConfiguredProperty("inputCharset", inputCharset);
		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	/**
	 * 记录缺失检查
	 * 
	 * @param name                检查名
	 * @param referenceDatastore  参考源(数据源)
	 * @param referenceSchemaName 参考源(schema)
	 * @param referenceTableName  参考表(table)
	 * @param tableName           列table名
	 * @param inputColumns        检查列对(左为源列名,右为参考列名)
	 */
	public AnalysisJobHelper withRecordMissingFilter(String name,
			Datastore referenceDatastore, String referenceSchemaName, String referenceTableName,
			String tableName, Pair<String, String>[] inputColumns) {

		// Names are resolved to objects first and then handed to the object overload; if any
		// lookup throws, the call ends before referenceTable is used.
		Table referenceTable = null;
		List<Pair<InputColumn<?>, Column>> columns = Lists.newArrayList();

		// The reference connection is opened only for schema lookup and closed by
		// try-with-resources before the filter is built; any exception, including one from
		// closing, is rethrown wrapped in RuntimeException.
		try (DatastoreConnection con = referenceDatastore.openConnection()) {

			referenceTable = con.getSchemaNavigator().convertToTable(referenceSchemaName, referenceTableName);

			// Each pair maps a column name of tableName (left) to a reference column name (right);
			// e.g. ("cust_id", "id") pairs this table's cust_id column with the reference table's
			// id column, and the pairs keep their order.
			for (Pair<String, String> column : inputColumns) {
				columns.add(Pair.of(this.getInputColumn(tableName, column.getLeft()),
						referenceTable.getColumnByName(column.getRight())));
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// toArray on the raw Pair type gives an array that the object overload takes as pairs of
		// InputColumn and Column.
		return withRecordMissingFilter(name, referenceDatastore, referenceTable, columns.toArray(new Pair[0]));
	}

	/**
	 * 记录缺失检查
	 * 
	 * @param name               检查名
	 * @param referenceDatastore 参考源(数据库)
	 * @param referenceTable     参考表
	 * @param inputColumns       检查列对(左为源列,右为参考列)
	 */
	public AnalysisJobHelper withRecordMissingFilter(String name,
			Datastore referenceDatastore, Table referenceTable, Pair<InputColumn<?>, Column>[] inputColumns) {

		// The pair array is stored as the Columns property unchanged, so pair order and the
		// left/right roles carry over to the filter.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(RecordMissingFilter.class)
				.setConfiguredProperty("ReferenceDatastore", referenceDatastore)
				.setConfiguredProperty("ReferenceTable", referenceTable)
				.setConfiguredProperty("Columns", inputColumns);
		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withReferentialIntegrityFilter(String name, Datastore referenceDatastore,
			String referenceSchemaName, String referenceTableName, String referenceColumnName, String tableName,
			String inputColumn) {

		Table referenceTable = null;

		// Same lookup pattern as the record-missing filter: this connection only resolves the
		// Table, is closed before the filter is configured, and any failure is wrapped in
		// RuntimeException.
		try (DatastoreConnection con = referenceDatastore.openConnection()) {

			referenceTable = con.getSchemaNavigator().convertToTable(referenceSchemaName, referenceTableName);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The reference column is looked up on the Table after the connection has closed; the
		// source column comes from this helper's index for tableName.
		return withReferentialIntegrityFilter(name, referenceDatastore, referenceTable,
				referenceTable.getColumnByName(referenceColumnName), getInputColumn(tableName, inputColumn));
	}

	public AnalysisJobHelper withReferentialIntegrityFilter(String name, Datastore referenceDatastore,
			Table referenceTable, Column referenceColumn, InputColumn<?> inputColumn) {

		// Takes one source column and one reference column, instead of the array of pairs the
		// record-missing filter uses.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(ReferentialIntegrityFilter.class)
				.setConfiguredProperty("ReferenceDatastore", referenceDatastore)
				.setConfiguredProperty("ReferenceTable", referenceTable)
				.setConfiguredProperty("ReferenceColumn", referenceColumn)
				.setConfiguredProperty("Column", inputColumn);
		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withNullCheckFilter(String name, String tableName, String inputColumn,
			boolean considerEmptyStringAsNull) {

		return withNullCheckFilter(name, getInputColumn(tableName, inputColumn), considerEmptyStringAsNull);

	}

	public AnalysisJobHelper withNullCheckFilter(String name, InputColumn<?> inputColumn,
			boolean considerEmptyStringAsNull) {

		// The flag is a primitive boolean, so unlike the Boolean flags of other filters it can
		// never reach the filter as null.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(NullCheckFilter.class)
				.addInputColumns(inputColumn)
				.setConfiguredProperty("Consider empty string as null", considerEmptyStringAsNull);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	/**
	 * 范围值检查
	 * 
	 * @param name         检查名
	 * @param tableName    列所在表名
	 * @param inputColumn  列名
	 * @param lowestValue  下限
	 * @param highestValue 上限
	 */
	public AnalysisJobHelper withNumberRangeFilter(String name, String tableName, String inputColumn, Double lowestValue,
			Double highestValue) {

		// Null bounds are forwarded unchanged; the defaults are applied in the InputColumn
		// overload.
		return withNumberRangeFilter(name, getInputColumn(tableName, inputColumn), lowestValue, highestValue);

	}

	/**
	 * 范围值检查
	 * 
	 * @param name         检查名
	 * @param inputColumn  列
	 * @param lowestValue  下限(默认0)
	 * @param highestValue 上限(默认10)
	 */
	public AnalysisJobHelper withNumberRangeFilter(String name, InputColumn<?> inputColumn, Double lowestValue,
			Double highestValue) {

		// Each null bound falls back independently: (null, 5.0) gives the range 0 to 5, and (null,
		// null) gives 0 to 10.
		lowestValue = Optional.ofNullable(lowestValue).orElse(0D);
		highestValue = Optional.ofNullable(highestValue).orElse(10D);

		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(NumberRangeFilter.class)
				.setConfiguredProperty("Column", inputColumn)
				.setConfiguredProperty("Lowest value", lowestValue)
				.setConfiguredProperty("Highest value", highestValue);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withDateRangeFilter(String name, String tableName, String inputColumn, Date lowestValue,
			Date highestValue) {

		// Null dates are forwarded; the defaults are applied in the InputColumn overload.
		return withDateRangeFilter(name, getInputColumn(tableName, inputColumn), lowestValue, highestValue);

	}

	/**
	 * 日期范围
	 * 
	 * @param name         检查名
	 * @param inputColumn  列
	 * @param lowestValue  最早时间(默认昨天)
	 * @param highestValue 最晚时间(默认今天)
	 */
	public AnalysisJobHelper withDateRangeFilter(String name, InputColumn<?> inputColumn, Date lowestValue,
			Date highestValue) {

		// now is read once, so both defaults share one instant; called at 10:00 with both bounds
		// null, the range runs from 10:00 yesterday to 10:00 today, fixed when the filter is
		// configured rather than when the job runs.
		Date now = new Date();
		lowestValue = Optional.ofNullable(lowestValue).orElse(DateUtils.addDays(now, -1));
		highestValue = Optional.ofNullable(highestValue).orElse(now);

		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(DateRangeFilter.class)
				.setConfiguredProperty("Column", inputColumn)
				.setConfiguredProperty("Lowest value", lowestValue)
				.setConfiguredProperty("Highest value", highestValue);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withStringLengthRangeFilter(String name, String tableName, String inputColumn,
			int minimumLength, int maximumLength) {

		return withStringLengthRangeFilter(name, getInputColumn(tableName, inputColumn), minimumLength, maximumLength);

	}

	public AnalysisJobHelper withStringLengthRangeFilter(String name, InputColumn<?> inputColumn, int minimumLength,
			int maximumLength) {

		// The lengths are primitives, so there is no default handling; both values go to the
		// filter as given.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder
				.addFilter(StringLengthRangeFilter.class)
				.setConfiguredProperty("Column", inputColumn)
				.setConfiguredProperty("Minimum length", minimumLength)
				.setConfiguredProperty("Maximum length", maximumLength);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withJavaScriptFilter(String name, String tableName, String inputColumn,
			String sourceCode) {

		return withJavaScriptFilter(name, getInputColumn(tableName, inputColumn), sourceCode);

	}

	public AnalysisJobHelper withJavaScriptFilter(String name, InputColumn<?> inputColumn, String sourceCode) {

		// The Columns property takes an array, so the single column is wrapped in a one-element
		// array; the script text is stored as given.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(JavaScriptFilter.class)
				.setConfiguredProperty("Columns", new InputColumn<?>[] { inputColumn })
				.setConfiguredProperty("Source code", sourceCode);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withGroovyFilter(String name, String tableName, String inputColumn, String sourceCode) {

		return withGroovyFilter(name, getInputColumn(tableName, inputColumn), sourceCode);

	}

	public AnalysisJobHelper withGroovyFilter(String name, InputColumn<?> inputColumn, String sourceCode) {

		// Same shape as the JavaScript filter: a one-element Columns array plus the source text.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(GroovyFilter.class)
				.setConfiguredProperty("Columns", new InputColumn<?>[] { inputColumn })
				.setConfiguredProperty("Source code", sourceCode);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withRegexFilter(String name, String tableName, String inputColumn, String pattern) {

		return withRegexFilter(name, getInputColumn(tableName, inputColumn), pattern);

	}

	public AnalysisJobHelper withRegexFilter(String name, InputColumn<?> inputColumn, String pattern) {

		// The pattern is stored as a plain string; nothing here compiles or checks it.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(RegexFilter.class)
				.setConfiguredProperty("inputColumn", inputColumn)
				.setConfiguredProperty("Pattern", pattern);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withNumbericFilter(String name, String tableName, String inputColumn, Integer minLength,
			Integer maxLength, Integer decimalLength) {

		return withNumbericFilter(name, getInputColumn(tableName, inputColumn), minLength, maxLength, decimalLength);

	}

	public AnalysisJobHelper withNumbericFilter(String name, InputColumn<?> inputColumn, Integer minLength,
			Integer maxLength, Integer decimalLength) {

		// The three Integer limits are passed through without defaults, nulls included.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(NumbericFilter.class)
				.setConfiguredProperty("inputColumn", inputColumn)
				.setConfiguredProperty("Min length", minLength)
				.setConfiguredProperty("Max length", maxLength)
				.setConfiguredProperty("Decimal length", decimalLength);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withCharacterFilter(String name, String tableName, String inputColumn, Boolean whole,
			Boolean chinese, Boolean english, Boolean speciaCharacter, String speciaCharacterPatternStr, Boolean number,
			Integer minLength, Integer maxLength) {

		return withCharacterFilter(name, getInputColumn(tableName, inputColumn), whole, chinese, english,
				speciaCharacter, speciaCharacterPatternStr, number, minLength, maxLength);

	}

	public AnalysisJobHelper withCharacterFilter(String name, InputColumn<?> inputColumn, Boolean whole,
			Boolean chinese, Boolean english, Boolean speciaCharacter, String speciaCharacterPatternStr, Boolean number,
			Integer minLength, Integer maxLength) {

		// All flags and limits are passed through as given, nulls included; nothing here checks
		// them against each other.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(CharacterFilter.class)
				.setConfiguredProperty("inputColumn", inputColumn)
				.setConfiguredProperty("Whole", whole)
				.setConfiguredProperty("Chinese", chinese)
				.setConfiguredProperty("English", english)
				.setConfiguredProperty("Specia character", speciaCharacter)
				.setConfiguredProperty("Specia character pattern str", speciaCharacterPatternStr)
				.setConfiguredProperty("Number", number)
				.setConfiguredProperty("Min length", minLength)
				.setConfiguredProperty("Max length", maxLength);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withDictionaryFilter(String name, String tableName, String inputColumn,
			Dictionary dictionary) {

		return withDictionaryFilter(name, getInputColumn(tableName, inputColumn), dictionary);
	}

	public AnalysisJobHelper withDictionaryFilter(String name, InputColumn<?> inputColumn, Dictionary dictionary) {

		// The Dictionary object is stored as given.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(DictionaryFilter.class)
				.setConfiguredProperty("Column", inputColumn)
				.setConfiguredProperty("Dictionary", dictionary);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withDateFilter(String name, String tableName, String inputColumn) {

		return withDateFilter(name, getInputColumn(tableName, inputColumn));
	}

	public AnalysisJobHelper withDateFilter(String name, InputColumn<?> inputColumn) {

		// Only the input column is configured; the date, time and datetime filters below take no
		// other settings here.
		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(DateFilter.class)
				.setConfiguredProperty("inputColumn", inputColumn);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withTimeFilter(String name, String tableName, String inputColumn) {

		return withTimeFilter(name, getInputColumn(tableName, inputColumn));
	}

	public AnalysisJobHelper withTimeFilter(String name, InputColumn<?> inputColumn) {

		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(TimeFilter.class)
				.setConfiguredProperty("inputColumn", inputColumn);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withDateTimeFilter(String name, String tableName, String inputColumn) {

		return withDateTimeFilter(name, getInputColumn(tableName, inputColumn));
	}

	public AnalysisJobHelper withDateTimeFilter(String name, InputColumn<?> inputColumn) {

		FilterComponentBuilder<?, ?> filterComponentBuilder = analysisJobBuilder.addFilter(DateTimeFilter.class)
				.setConfiguredProperty("inputColumn", inputColumn);

		filterComponentBuilder.setName(name);
		filterMap.put(name, filterComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withOutcome(String fromName, Enum<?> fromCategory, String toName) {

		// Both names must already be registered, fromName by a filter method and toName by an
		// analyzer method; otherwise the lookup returns null and the call fails with
		// NullPointerException, and names match ignoring case.
		FilterComponentBuilder<?, ?> filterComponentBuilder = filterMap.get(fromName);
		FilterOutcome outcome = filterComponentBuilder.getFilterOutcome(fromCategory);

		AnalyzerComponentBuilder<?> analyzerComponentBuilder = analyzerMap.get(toName);

		CompoundComponentRequirement compoundComponentRequirement = new CompoundComponentRequirement(outcome);

		// The analyzer gets the outcome both as its plain requirement and wrapped in a compound
		// requirement holding only that one outcome.
		analyzerComponentBuilder.setRequirement(outcome);
		analyzerComponentBuilder.setComponentRequirement(compoundComponentRequirement);
		return this;
	}

	public AnalysisJobHelper withOutcomes(String fromName, Enum<?> fromCategory1, Enum<?> fromCategory2,
			String toName) {

		// Two outcome categories of the same filter are combined into one compound requirement for
		// the analyzer; the same registration rules as withOutcome apply.
		FilterComponentBuilder<?, ?> filterComponentBuilder = filterMap.get(fromName);
		FilterOutcome outcome1 = filterComponentBuilder.getFilterOutcome(fromCategory1);
		FilterOutcome outcome2 = filterComponentBuilder.getFilterOutcome(fromCategory2);

		AnalyzerComponentBuilder<?> analyzerComponentBuilder = analyzerMap.get(toName);

		CompoundComponentRequirement compoundComponentRequirement = new CompoundComponentRequirement(
				new FilterOutcome[] { outcome1, outcome2 });

		analyzerComponentBuilder.setComponentRequirement(compoundComponentRequirement);
		return this;
	}

	public AnalysisJobHelper withOutcomes(String toName, OutcomeEntity... outcomeEntities) {

		// A null or empty argument returns at once and leaves the analyzer's requirement
		// untouched.
		if (null == outcomeEntities || outcomeEntities.length == 0) {
			return this;
		}

		List<FilterOutcome> filterOutcomes = Lists.newArrayList();
		for (OutcomeEntity outcomeEntity : outcomeEntities) {

			ValidationUtil.validate(outcomeEntity);

			// Unlike the two-category form, each entity may name a different filter; fromName must
			// be registered, matched ignoring case.
			FilterComponentBuilder<?, ?> filterComponentBuilder = filterMap.get(outcomeEntity.getFromName());
			FilterOutcome outcome = filterComponentBuilder.getFilterOutcome(outcomeEntity.getFromCategory());
			filterOutcomes.add(outcome);
		}

		AnalyzerComponentBuilder<?> analyzerComponentBuilder = analyzerMap.get(toName);

		// Outcomes are combined in the order the entities were given.
		CompoundComponentRequirement compoundComponentRequirement = new CompoundComponentRequirement(
				filterOutcomes.toArray(new FilterOutcome[0]));

		analyzerComponentBuilder.setComponentRequirement(compoundComponentRequirement);
		return this;
	}

	public AnalysisJobHelper withInsertIntoElasticSearch(String name,
			Datastore elasticSearchDatastore, String tableName,
			String schemaName, String taskId, String tag, String ruleId, Float weighting, String sourceColumnName,
			String sourceTablePkColumnName) {

		// Both the data column and the primary key column are resolved in tableName through
		// getInputColumn before delegating.
		return withInsertIntoElasticSearch(name, elasticSearchDatastore, tableName, schemaName, taskId, tag, ruleId,
				weighting,
				getInputColumn(tableName, sourceColumnName),
				getInputColumn(tableName, sourceTablePkColumnName));

	}

	public AnalysisJobHelper withInsertIntoElasticSearch(String name,
			Datastore elasticSearchDatastore, String tableName,
			String schemaName, String taskId, String tag, String ruleId, Float weighting, InputColumn<?> sourceColumn,
			InputColumn<?> sourceTablePkColumn) {

		// Columns receives every source column of tableName, not only sourceColumn; tableName
		// itself is not stored, while schemaName, taskId, tag, ruleId and weighting are stored as
		// given.
		AnalyzerComponentBuilder<?> analyzerComponentBuilder = analysisJobBuilder
				.addAnalyzer(InsertIntoElasticSearchWriter.class)
				.setConfiguredProperty("Columns", arrayInputColumns(tableName))
				.setConfiguredProperty("Datastore", elasticSearchDatastore)
				.setConfiguredProperty("Schema name", schemaName)
				.setConfiguredProperty("Task id", taskId)
				.setConfiguredProperty("Tag", tag)
				.setConfiguredProperty("Rule id", ruleId)
				.setConfiguredProperty("Weighting", weighting)
				.setConfiguredProperty("Source column", sourceColumn)
				.setConfiguredProperty("Source table pk column", sourceTablePkColumn);

		analyzerComponentBuilder.setName(name);
		// Registering in analyzerMap lets the outcome methods make this writer depend on filter
		// results.
		analyzerMap.put(name, analyzerComponentBuilder);
		return this;

	}

	public AnalysisJobHelper withStatusAnalyzer(String name, String tableName, String inputColumn) {
		return withStatusAnalyzer(name, getInputColumn(tableName, inputColumn));
	}

	public AnalysisJobHelper withStatusAnalyzer(String name, InputColumn<?> inputColumn) {

		// Analyzers take their single column through addInputColumn and are registered in
		// analyzerMap, which makes them targets for the outcome methods.
		AnalyzerComponentBuilder<?> analyzerComponentBuilder = analysisJobBuilder
				.addAnalyzer(StatusAnalyzer.class)
				.addInputColumn(inputColumn);

		analyzerComponentBuilder.setName(name);
		analyzerMap.put(name, analyzerComponentBuilder);
		return this;
	}

	public AnalysisJobHelper withUniqueAnalyzer(String name, String tableName, String inputColumn) {
		return withUniqueAnalyzer(name, getInputColumn(tableName, inputColumn));
	}

	public AnalysisJobHelper withUniqueAnalyzer(String name, InputColumn<?> inputColumn) {

		AnalyzerComponentBuilder<?> analyzerComponentBuilder = analysisJobBuilder
				.addAnalyzer(UniqueAnalyzer.class)
				.addInputColumn(inputColumn);

		analyzerComponentBuilder.setName(name);
		analyzerMap.put(name, analyzerComponentBuilder);
		return this;
	}

	/**
	 * Returns a new list holding every source column in the job, across all tables.
	 */
	public List<InputColumn<?>> listInputColumns() {
		return analysisJobBuilder.getSourceColumns().stream()
				.collect(Collectors.toList());
	}

	public InputColumn<?>[] arrayInputColumns() {
		return listInputColumns().toArray(new InputColumn<?>[0]);
	}

	/**
	 * Keeps source columns whose physical table name equals tableName, ignoring case; the schema
	 * is not compared, so same-named tables in two schemas both match.
	 */
	public List<InputColumn<?>> listInputColumns(String tableName) {
		List<MetaModelInputColumn> sourceColumns = analysisJobBuilder.getSourceColumns();
		return sourceColumns.stream()
				.filter(sc -> sc.getPhysicalColumn().getTable().getName().equalsIgnoreCase(tableName))
				.collect(Collectors.toList());
	}

	/**
	 * Feeds the Columns property of the Elasticsearch writer.
	 */
	public InputColumn<?>[] arrayInputColumns(String tableName) {
		return listInputColumns(tableName).toArray(new InputColumn<?>[0]);
	}

	/**
	 * An unknown table falls back to an empty map, so a missing table or column gives null rather
	 * than an exception.
	 */
	public InputColumn<?> getInputColumn(String tableName, String inputColumn) {
		Map<String, InputColumn<?>> tableColumns = tableColumnsMap.getOrDefault(tableName,
				Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER));
		return tableColumns.get(inputColumn);
	}

	/**
	 * Each call builds a new runner and a new job from the builder's current state and stores the
	 * returned future in analysisResultFuture.
	 */
	public AnalysisJobHelper run() {
		AnalysisRunner runner = new AnalysisRunnerImpl(configuration);
		AnalysisJob analysisJob = analysisJobBuilder.toAnalysisJob();
		analysisResultFuture = runner.run(analysisJob);
		return this;
	}

	/**
	 * Serializes the job the builder would produce now, without running it.
	 */
	public String getJobXmlStr() {
		JaxbJobWriter jaxbJobWriter = new JaxbJobWriter(configuration);

		ByteArrayOutputStream outputStream = null;

		try {
			outputStream = new ByteArrayOutputStream();

			jaxbJobWriter.write(analysisJobBuilder.toAnalysisJob(), outputStream);

			// The written bytes are decoded as UTF-8, a charset every Java platform must support,
			// so the catch below only satisfies the checked exception.
			return outputStream.toString("UTF-8");

		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// Closing a ByteArrayOutputStream has no effect, which is why an IOException here
				// is ignored.
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Closing the helper closes only the shared builder; the maps and the stored future are left
	 * as they are.
	 */
	@Override
	public void close() {
		analysisJobBuilder.close();
	}

	public DataCleanerConfiguration getConfiguration() {
		return configuration;
	}

	/**
	 * Returns the live builder, so components added through it directly are not in the name maps
	 * and cannot be targeted by the outcome methods.
	 */
	public AnalysisJobBuilder getAnalysisJobBuilder() {
		return analysisJobBuilder;
	}

	/**
	 * Null until run has been called.
	 */
	public AnalysisResultFuture getAnalysisResultFuture() {
		return analysisResultFuture;
	}

	/**
	 * Returns the internal map itself, so changes made by a caller affect later outcome lookups.
	 */
	public Map<String, FilterComponentBuilder<?, ?>> getFilterMap() {
		return filterMap;
	}

	/**
	 * Returns the internal map itself, keyed by table name ignoring case.
	 */
	public Map<String, List<String>> getTableLogsMap() {
		return tableLogsMap;
	}

	public void addTableLog(String tableName, String message) {
		// getOrDefault supplies a fresh list for a new table, which put then stores; for a known
		// table put re-stores the same list, so messages build up in call order.
		List<String> messages = tableLogsMap.getOrDefault(tableName, Lists.newArrayList());
		messages.add(message);
		tableLogsMap.put(tableName, messages);
	}

}
