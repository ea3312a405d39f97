package org.ralvenex.extension.job;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.metamodel.jdbc.JdbcDataContext;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.connection.UpdateableDatastore;
import org.ralvenex.extension.elasticsearch.ElasticSearchEngineForSql;
import org.ralvenex.extension.entity.ResultEntity;
import org.ralvenex.extension.jdbc.JdbcResult;
import org.ralvenex.extension.utils.JacksonUtil;

/**
 * Fluent wrapper for custom SQL rules on one JDBC datastore and schema. Each JDBC filter holds a
 * rule's SQL, each Elasticsearch writer the index its failing rows go to, and withOutcome links
 * the two. run executes the SQL as given: the count SQL gives the rule's total and every row of
 * the check SQL fails the rule.
 */
public class AnalysisJdbcHelper {

	private Datastore datastore;
	private String schema;

	private final Map<String, String[]> filterMap = Maps.newLinkedHashMap();

	private final Map<String, ElasticSearchEngineForSql> writerMap = Maps.newLinkedHashMap();

	private final Map<String, String> outcomeMap = Maps.newLinkedHashMap();

	private final Queue<JdbcResult> jdbcResultQueue = new ConcurrentLinkedQueue<>();

	private AnalysisJdbcHelper() {
	}

	public static AnalysisJdbcHelper build() {
		return new AnalysisJdbcHelper();
	}

	public AnalysisJdbcHelper withDatastore(Datastore datastore) {
		this.datastore = datastore;
		return this;
	}

	public AnalysisJdbcHelper withSchema(String schema) {
		this.schema = schema;
		return this;
	}

	public AnalysisJdbcHelper withJdbcFilter(String componentName, String tag, String ruleName, String checkSql,
			String countSql) {
		filterMap.put(componentName, new String[] { tag, ruleName, checkSql, countSql });
		return this;
	}

	/**
	 * The arguments are those of the ElasticSearchEngineForSql that writes the failing rows.
	 */
	public AnalysisJdbcHelper withElasticSearchWriter(String name, Datastore esDatastore, String indexName,
			String taskId, String tag, String ruleId, Float weighting, String uniqueField, int bufferSize) {
		writerMap.put(name, new ElasticSearchEngineForSql(name, (UpdateableDatastore) esDatastore, indexName, taskId,
				tag, ruleId, weighting, uniqueField, bufferSize));
		return this;
	}

	public AnalysisJdbcHelper withOutcome(String fromComponentName, String toWriterName) {
		outcomeMap.put(fromComponentName, toWriterName);
		return this;
	}

	/**
	 * Runs every linked rule in the order it was linked and adds one JdbcResult per rule to the
	 * queue. A failing statement stops the run with an unchecked exception.
	 */
	public AnalysisJdbcHelper run() {
		for (Map.Entry<String, String> outcome : outcomeMap.entrySet()) {
			String[] filter = filterMap.get(outcome.getKey());
			ElasticSearchEngineForSql writer = writerMap.get(outcome.getValue());
			List<ResultEntity> datas = Lists.newArrayList();
			long total;
			try (DatastoreConnection con = datastore.openConnection()) {
				JdbcDataContext dataContext = (JdbcDataContext) con.getDataContext();
				Connection connection = dataContext.getConnection();
				try (Statement statement = connection.createStatement()) {
					connection.setSchema(schema);
					try (ResultSet count = statement.executeQuery(filter[3])) {
						total = count.next() ? count.getLong(1) : 0L;
					}
					try (ResultSet rows = statement.executeQuery(filter[2])) {
						while (rows.next()) {
							datas.add(toResultEntity(rows, writer, filter[1]));
						}
					}
				} finally {
					dataContext.close(connection);
				}
			} catch (SQLException | JsonProcessingException e) {
				throw new RuntimeException(e);
			}
			writer.saveDatas(writer.getSchemaName(), datas, writer.getBufferSize());
			jdbcResultQueue.add(new JdbcResult(filter[0], writer.getSchemaName(), total, datas.size(),
					writer.getRuleId(), writer.getWeighting()));
		}
		return this;
	}

	/**
	 * The row's unique field is the data id, the whole row its JSON, and the rule name stands in
	 * for the table name.
	 */
	private static ResultEntity toResultEntity(ResultSet rows, ElasticSearchEngineForSql writer, String ruleName)
			throws SQLException, JsonProcessingException {
		ResultSetMetaData metaData = rows.getMetaData();
		Map<String, Object> data = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			data.put(metaData.getColumnLabel(i), rows.getObject(i));
		}
		Map<String, Object> rule = Maps.newHashMap();
		rule.put("weighting", writer.getWeighting());
		rule.put("fields", Lists.newArrayList(writer.getSourceTablePkColumnName()));
		Map<String, Map<String, Map<String, Object>>> tags = Maps.newHashMap();
		tags.put(writer.getTag(), Maps.newHashMap());
		tags.get(writer.getTag()).put(writer.getRuleId(), rule);
		Object dataId = data.get(writer.getSourceTablePkColumnName());
		return new ResultEntity(null, writer.getTaskId(), ruleName, dataId == null ? null : dataId.toString(),
				JacksonUtil.mapper().writeValueAsString(data), tags);
	}

	public Queue<JdbcResult> getJdbcResultQueue() {
		return jdbcResultQueue;
	}
}
