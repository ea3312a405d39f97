/*
 * Holds system-property keys and static getters that read each setting through System.getProperty
 * on every call, using a default string when the property is unset. Numeric getters parse with
 * Integer.valueOf and then clamp the result to a floor. Boolean getters use Boolean.valueOf, so
 * any text other than a case-insensitive "true" yields false. Nothing is cached, so a property
 * changed at runtime applies on the next call, and a non-numeric value makes a numeric getter
 * throw NumberFormatException.
 */
package org.ralvenex.extension.constants;

public class EngineConstants {

	public static final String KEY_ASYNC_TIMEOUT_MS = "org.ralvenex.extension.async.timeout_ms";
	public static final String KEY_ES_INDEX_MAPPING_DYNAMIC = "org.ralvenex.extension.elasticsearch.index_mapping_dynamic";
	public static final String KEY_ES_NUMBER_OF_SHARDS = "org.ralvenex.extension.elasticsearch.number_of_shards";
	public static final String KEY_ES_NUMBER_OF_REPLICAS = "org.ralvenex.extension.elasticsearch.number_of_replicas";
	public static final String KEY_ES_TOTAL_FIELDS_LIMIT = "org.ralvenex.extension.elasticsearch.total_fields_limit";
	public static final String KEY_ES_MAX_RESULT_WINDOW = "org.ralvenex.extension.elasticsearch.max_result_window";
	public static final String KEY_ES_BUFFER_SIZE = "org.ralvenex.extension.elasticsearch.buffer_size";

	/**
	 * Lookups match the exact key string, and these keys mix hyphens and underscores, so a
	 * property must be set with the same spelling to be found.
	 */
	public static final String KEY_TABLE_MULTI_THREADED_NUM = "org.ralvenex.extension.table.multi-threaded.num";
	public static final String KEY_TABLE_STORAGE_PROVIDER_TYPE = "org.ralvenex.extension.table.storage-provider-type";
	public static final String KEY_TABLE_LIMIT = "org.ralvenex.extension.table.limit";
	
	public static final String KEY_TABLE_RULE_ASYNC = "org.ralvenex.extension.table.rule.async";
	public static final String KEY_TABLE_RULE_COMMON = "org.ralvenex.extension.table.rule.common";

	public static final String KEY_TABLE_RULE_ALLOW_REPEAT = "org.ralvenex.extension.table.rule.allow_repeat";
	public static final String KEY_TABLE_RULE_NUMBER_OF_EXECUTE = "org.ralvenex.extension.table.rule.number_of_execute";
	public static final String KEY_TABLE_JOB_NUMBER_OF_EXECUTE = "org.ralvenex.extension.table.job.number_of_execute";
	public static final String KEY_SQL_RULE_NUMBER_OF_EXECUTE = "org.ralvenex.extension.sql.rule.number_of_execute";
	
	public static final String KEY_ANALYSIS_JOB_WITHOUT_LISTENERS = "org.ralvenex.extension.analysis-job.without-listeners";
	
	/**
	 * These keys end in camelCase, unlike the snake_case Elasticsearch keys above, and must be set
	 * with exactly this spelling.
	 */
	public static final String KEY_ES_MAX_CONN_TOTAL = "org.ralvenex.extension.elasticsearch.maxConnTotal";
	public static final String KEY_ES_MAX_CONN_PER_ROUTE = "org.ralvenex.extension.elasticsearch.maxConnPerRoute";
	public static final String KEY_ES_CONNECTION_REQUEST_TIMEOUT = "org.ralvenex.extension.elasticsearch.connectionRequestTimeout";
	public static final String KEY_ES_CONNECT_TIMEOUT = "org.ralvenex.extension.elasticsearch.connectTimeout";
	public static final String KEY_ES_SOCKET_TIMEOUT = "org.ralvenex.extension.elasticsearch.socketTimeout";
	public static final String KEY_ES_KEEP_ALIVE_TIMEOUT = "org.ralvenex.extension.elasticsearch.keepAliveTimeout";

	public static long getAsyncTimeoutMs() {
		final String propStr = System.getProperty(KEY_ASYNC_TIMEOUT_MS, "3600000");
		// The value is parsed as an int and only then widened to long, so anything above
		// Integer.MAX_VALUE, about 24.8 days in milliseconds, throws; the default 3600000 ms is
		// one hour.
		long prop = Integer.valueOf(propStr);
		// Zero or negative timeouts become 1 ms, e.g. -5 yields 1.
		prop = prop < 1 ? 1L : prop;
		return prop;
	}
	
	public static boolean getIndexMappingDynamic() {
		final String propStr = System.getProperty(KEY_ES_INDEX_MAPPING_DYNAMIC, "false");
		return Boolean.valueOf(propStr);
	}

	public static int getBufferSize() {
		final String propStr = System.getProperty(KEY_ES_BUFFER_SIZE, "100");
		int prop = Integer.valueOf(propStr);
		// Values below 1 are raised to 1, so 0 still gives a buffer of one.
		prop = prop < 1 ? 1 : prop;
		return prop;
	}

	public static int getNumberOfShards() {
		final String propStr = System.getProperty(KEY_ES_NUMBER_OF_SHARDS, "3");
		int prop = Integer.valueOf(propStr);
		// Floor of 1, so a setting of 0 or -2 yields a single shard.
		prop = prop < 1 ? 1 : prop;
		return prop;
	}

	public static int getNumberOfReplicas() {
		final String propStr = System.getProperty(KEY_ES_NUMBER_OF_REPLICAS, "0");
		int prop = Integer.valueOf(propStr);
		// Unlike shards, zero is allowed here: values below 1 become 0, e.g. -1 yields 0.
		prop = prop < 1 ? 0 : prop;
		return prop;
	}

	public static int getTotalFieldsLimit() {
		final String propStr = System.getProperty(KEY_ES_TOTAL_FIELDS_LIMIT, "10000");
		int prop = Integer.valueOf(propStr);
		// Non-positive values map to 0 rather than 1, e.g. -3 yields 0; the same rule is applied
		// by the other getters that clamp to 0.
		prop = prop < 1 ? 0 : prop;
		return prop;
	}

	public static int getMaxResultWindow() {
		final String propStr = System.getProperty(KEY_ES_MAX_RESULT_WINDOW, "1000000");
		int prop = Integer.valueOf(propStr);
		prop = prop < 1 ? 0 : prop;
		return prop;
	}
	
	public static int getTableMultiThreadedNum() {
		final String propStr = System.getProperty(KEY_TABLE_MULTI_THREADED_NUM, "16");
		int prop = Integer.valueOf(propStr);
		// The default is also the minimum: any value below 16, such as 4, still yields 16.
		prop = prop < 16 ? 16 : prop;
		return prop;
	}

	public static String getTableStorageProviderType() {
		// Returned as given with no parsing or check, so any string, including an empty one,
		// passes through.
		final String propStr = System.getProperty(KEY_TABLE_STORAGE_PROVIDER_TYPE, "default");
		return propStr;
	}

	public static long getTableLimit() {
		final String propStr = System.getProperty(KEY_TABLE_LIMIT, "1000000");
		// Parsed as an int before widening, so the limit cannot exceed Integer.MAX_VALUE even
		// though the return type is long.
		long prop = Integer.valueOf(propStr);
		// Floor of 100000: a setting of 5000 yields 100000.
		prop = prop < 100000L ? 100000L : prop;
		return prop;
	}
	
	public static boolean getTableRuleAllowRepeat() {
		final String propStr = System.getProperty(KEY_TABLE_RULE_ALLOW_REPEAT, "false");
		return Boolean.valueOf(propStr);
	}
	
	public static boolean getTableRuleCommon() {
		final String propStr = System.getProperty(KEY_TABLE_RULE_COMMON, "false");
		return Boolean.valueOf(propStr);
	}
	
	public static boolean getTableRuleAsync() {
		// Defaults to true, unlike the other boolean switches, so it is turned off only by setting
		// a value other than "true"; "yes" or "1" also read as false.
		final String propStr = System.getProperty(KEY_TABLE_RULE_ASYNC, "true");
		return Boolean.valueOf(propStr);
	}
	
	public static int getTableRuleNumberOfExecute() {
		final String propStr = System.getProperty(KEY_TABLE_RULE_NUMBER_OF_EXECUTE, "8");
		int prop = Integer.valueOf(propStr);
		// Floor of 8, the same as the default, so 2 yields 8.
		prop = prop < 8 ? 8 : prop;
		return prop;
	}
	
	public static int getTableJobNumberOfExecute() {
		final String propStr = System.getProperty(KEY_TABLE_JOB_NUMBER_OF_EXECUTE, "3");
		int prop = Integer.valueOf(propStr);
		// Values below 1 are raised to 1, so at least one is always returned.
		prop = prop < 1 ? 1 : prop;
		return prop;
	}
	
	public static int getSqlRuleNumberOfExecute() {
		final String propStr = System.getProperty(KEY_SQL_RULE_NUMBER_OF_EXECUTE, "8");
		int prop = Integer.valueOf(propStr);
		// Same floor of 8 as the table rule setting: values below 8 yield 8.
		prop = prop < 8 ? 8 : prop;
		return prop;
	}
	
	public static boolean getAnalysisJobWithoutListeners() {
		final String propStr = System.getProperty(KEY_ANALYSIS_JOB_WITHOUT_LISTENERS, "false");
		return Boolean.valueOf(propStr);
	}

	public static int getMaxConnTotal() {
		final String propStr = System.getProperty(KEY_ES_MAX_CONN_TOTAL, "100");
		int prop = Integer.valueOf(propStr);
		// Like the connection and timeout settings below, a non-positive value collapses to 0
		// rather than being rejected.
		prop = prop < 1 ? 0 : prop;
		return prop;
	}

	public static int getMaxConnPerRoute() {
		final String propStr = System.getProperty(KEY_ES_MAX_CONN_PER_ROUTE, "30");
		int prop = Integer.valueOf(propStr);
		prop = prop < 1 ? 0 : prop;
		return prop;
	}

	public static int getConnectionRequestTimeout() {
		final String propStr = System.getProperty(KEY_ES_CONNECTION_REQUEST_TIMEOUT, "5000");
		int prop = Integer.valueOf(propStr);
		prop = prop < 1 ? 0 : prop;
		return prop;
	}

	public static int getConnectTimeout() {
		final String propStr = System.getProperty(KEY_ES_CONNECT_TIMEOUT, "5000");
		int prop = Integer.valueOf(propStr);
		prop = prop < 1 ? 0 : prop;
		return prop;
	}

	public static int getSocketTimeout() {
		final String propStr = System.getProperty(KEY_ES_SOCKET_TIMEOUT, "30000");
		int prop = Integer.valueOf(propStr);
		// The default 30000 here and in the keep-alive setting is four times larger than the 5000
		// used for the connection timeouts.
		prop = prop < 1 ? 0 : prop;
		return prop;
	}

	public static int getKeepAliveTimeout() {
		final String propStr = System.getProperty(KEY_ES_KEEP_ALIVE_TIMEOUT, "30000");
		int prop = Integer.valueOf(propStr);
		prop = prop < 1 ? 0 : prop;
		return prop;
	}
}
