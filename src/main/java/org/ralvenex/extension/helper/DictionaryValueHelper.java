/*
 * Builds dictionary values by filling a placeholder template once per row of a reference table.
 * The template's placeholders are collected first. Then every row of the table is read with a
 * select-all query, and each placeholder is replaced by the value of the column with the same
 * name, ignoring case. The string-based overloads only resolve the schema and table names to a
 * Table, and the Dictionary overloads pass the resulting list to
 * DatastoreHelper.createSimpleDictionary.
 */
package org.ralvenex.extension.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.metamodel.DataContext;
import org.apache.metamodel.data.DataSet;
import org.apache.metamodel.data.Row;
import org.apache.metamodel.query.Query;
import org.apache.metamodel.query.SelectItem;
import org.apache.metamodel.schema.Table;
import org.ralvenex.connection.Datastore;
import org.ralvenex.connection.DatastoreConnection;
import org.ralvenex.extension.constants.RegexPattern;
import org.ralvenex.reference.Dictionary;

public class DictionaryValueHelper {

    public static Dictionary createDictionary(String name
            , Boolean caseSensitive
            , Datastore referenceDatastore
            , String referenceSchemaName
            , String referenceTableName
            , String referenceColumnsPattern
    ) {
        // The table is resolved in its own connection, which is closed before the values are read;
        // any failure, such as an unknown schema or table, is rethrown unchecked.
        Table referenceTable = null;
        try (DatastoreConnection con = referenceDatastore.openConnection()) {
            referenceTable = con.getSchemaNavigator().convertToTable(referenceSchemaName, referenceTableName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return createDictionary(name, caseSensitive, referenceDatastore, referenceTable, referenceColumnsPattern);
    }

    public static Dictionary createDictionary(String name
            , Boolean caseSensitive
            , Datastore referenceDatastore
            , Table referenceTable
            , String referenceColumnsPattern
    ) {
        List<String> values = createDictionaryValues(referenceDatastore, referenceTable, referenceColumnsPattern);

        return DatastoreHelper.createSimpleDictionary(name, caseSensitive, values);
    }

    public static List<String> createDictionaryValues(Datastore referenceDatastore
            , String referenceSchemaName
            , String referenceTableName
            , String referenceColumnsPattern
    ) {
        Table referenceTable = null;
        try (DatastoreConnection con = referenceDatastore.openConnection()) {
            referenceTable = con.getSchemaNavigator().convertToTable(referenceSchemaName, referenceTableName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return createDictionaryValues(referenceDatastore, referenceTable, referenceColumnsPattern);
    }

    public static List<String> createDictionaryValues(Datastore referenceDatastore
            , Table referenceTable
            , String referenceColumnsPattern
    ) {
        List<String> values = Lists.newArrayList();
        // Each match is a whole placeholder, and its field name is the match with every "{{" and
        // "}}" removed.
        Pattern pattern = Pattern.compile(RegexPattern.FIELD_HOLDER.getPattern());
        Matcher matcher = pattern.matcher(referenceColumnsPattern);

        // field name -> regex matching its {{field}} placeholder
        Map<String, String> patternMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
        while (matcher.find()) {
            String fieldPattern = matcher.group();
            String field = fieldPattern.replaceAll("\\{\\{", "").replaceAll("}}", "");
            // The stored value escapes the opening braces so the placeholder can be used as a
            // regex in replaceAll, since a closing brace is already literal in Java regex. Keys
            // ignore case, so {{Name}} and {{NAME}} collapse into one entry.
            patternMap.put(field, fieldPattern.replaceAll("\\{\\{", "\\\\{\\\\{"));
        }

        try (DatastoreConnection con = referenceDatastore.openConnection()) {
            DataContext dataContext = con.getDataContext();

            Query query = new Query();
            query.from(referenceTable);
            // Selecting every column lets any placeholder name match a column without listing the
            // columns.
            query.select("*");

            try (DataSet dataSet = dataContext.executeQuery(query)) {

                List<SelectItem> selectItems = dataSet.getSelectItems();

                while (dataSet.next()) {
                    Row row = dataSet.getRow();
                    // Column names are keyed ignoring case so that placeholder lookups ignore case
                    // too.
                    Map<String, Object> valueMap = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);

                    for (SelectItem selectItem : selectItems) {
                        valueMap.put(selectItem.getColumn().getName(), row.getValue(selectItem));
                    }

                    String filledPattern = referenceColumnsPattern;
                    Iterator<Map.Entry<String, String>> patternMapIterator = patternMap.entrySet().iterator();

                    while (patternMapIterator.hasNext()) {
                        Map.Entry<String, String> entry = patternMapIterator.next();
                        Object objValue = valueMap.get(entry.getKey());

                        // A missing column or a null value fills in as an empty string: with
                        // template "{{first}} {{last}}", first=Ann and last=null, the row yields
                        // "Ann ".
                        String value = Optional.ofNullable(objValue).orElse("").toString();

                        // quoteReplacement keeps $ and \ in a value literal, and replaceAll fills
                        // every occurrence of the placeholder.
                        filledPattern = filledPattern.replaceAll(entry.getValue(), Matcher.quoteReplacement(value));

                    }

                    // One entry is added per row in result order, with no de-duplication; a
                    // template without placeholders is added unchanged for each row.
                    values.add(filledPattern);
                }
            }
        } catch (Exception e) {
            // Any failure discards the values gathered so far and is rethrown unchecked.
            throw new RuntimeException(e);
        }

        return values;
    }
}
