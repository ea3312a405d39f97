package org.ralvenex.extension.helper;

import java.util.List;
import java.util.StringJoiner;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.ElasticSearchDatastore;
import org.ralvenex.connection.JdbcDatastore;
import org.ralvenex.reference.SimpleDictionary;

public class DatastoreHelper {

  /**
   * create JDBC datastore by DataSource object
   *
   * @param name
   * @param dataSource
   * @return JdbcDatastore bean
   */
  public static Datastore createJdbcDatastore(
      String name, DataSource dataSource, boolean multipleConnections) {
    return new JdbcDatastore(name, dataSource, multipleConnections);
  }

  /**
   * create JDBC datastore by DataSource object on a catalog
   *
   * @param name
   * @param dataSource
   * @param catalogName
   * @return JdbcDatastore bean
   */
  public static Datastore createJdbcDatastore(
      String name, DataSource dataSource, boolean multipleConnections, String catalogName) {
    return new JdbcDatastore(name, dataSource, multipleConnections, catalogName);
  }

  /**
   * create JDBC datastore by ds parameters
   *
   * @param name
   * @param url
   * @param driver
   * @param username
   * @param password
   * @param multipleConnections
   * @param catalogName
   * @return JdbcDatastore bean
   */
  public static Datastore createJdbcDatastore(
      String name,
      String url,
      String driver,
      String username,
      String password,
      boolean multipleConnections,
      String catalogName) {
    return new JdbcDatastore(
        name, url, driver, username, password, multipleConnections, null, catalogName);
  }

  /**
   * replace the database name in a JDBC url
   *
   * @param jdbcUrl
   * @param databaseName
   * @return
   */
  public static String rebaseUrl(String jdbcUrl, String databaseName) {

    // A blank database name returns the URL unchanged.
    if (StringUtils.isNotBlank(databaseName)) {
      String[] urls = jdbcUrl.split(":");
      // Without a port the database name follows the host, in the third part.
      int last = urls.length > 3 ? 3 : 2;

      String portAndParams = urls[last];
      // Any query string after "?" is kept. Only the segment after the port (or host) and before
      // "?" is replaced; it follows a lone "/", as the "//" before a host separates nothing.
      if (portAndParams.contains("?")) {
        String[] portAndDB = portAndParams.split("\\?");
        String[] portOrDB = portAndDB[0].split("(?<!/)/(?!/)");
        if (portOrDB.length == 1) {
          urls[last] = portOrDB[0] + "/" + databaseName + "?" + portAndDB[1];
        } else {
          urls[last] = portOrDB[0] + "/" + databaseName + "?" + portAndDB[1];
        }

      } else {
        String[] portOrDB = portAndParams.split("(?<!/)/(?!/)");
        urls[last] = portOrDB[0] + "/" + databaseName;
      }

      StringJoiner joiner = new StringJoiner(":");
      // Parts after the replaced one, such as colons inside the parameters, are rejoined unchanged.
      for (String url : urls) {
        joiner.add(url);
      }
      return joiner.toString();
    }

    return jdbcUrl;
  }

  public static Datastore createElasticSearchDatastore(
      String name,
      String hostname,
      Integer port,
      String indexName,
      String username,
      String password,
      boolean ssl) {

    // A null port defaults to 9200.
    if (port == null) {
      port = 9200;
    }
    return new ElasticSearchDatastore(name, hostname, port, indexName, null, username, password, ssl);
  }

  public static SimpleDictionary createSimpleDictionary(String name, Boolean caseSensitive, List<String> values) {

    SimpleDictionary dict = new SimpleDictionary(name, values, caseSensitive);
    // The dictionary's description is set to its name.
    dict.setDescription(name);
    return dict;
  }
}
