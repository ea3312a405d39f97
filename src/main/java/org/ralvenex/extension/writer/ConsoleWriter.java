/*
 * Logs each incoming row as a JSON object at info level and counts the rows seen, then reports
 * that count as a write result. run builds a map from column name to row value, serializes it with
 * Jackson and logs it; getResult then reads the shared counter.
 */
package org.ralvenex.extension.writer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Named;

import org.ralvenex.api.Alias;
import org.ralvenex.api.Analyzer;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.HasLabelAdvice;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.beans.writers.WriteDataResult;
import org.ralvenex.beans.writers.WriteDataResultImpl;
import org.ralvenex.components.categories.WriteSuperCategory;
import org.ralvenex.extension.datastore.ConsoleDatastore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description Console输出
 */
@Named(value = "Console ")
@Alias(value = "Console ")
@Description("Console output")
@Categorized(superCategory = WriteSuperCategory.class)
@SuppressWarnings("all")
public class ConsoleWriter implements Analyzer<WriteDataResult>, HasLabelAdvice {

    private static final Logger logger = LoggerFactory.getLogger(ConsoleWriter.class);
    /**
     * Atomic counter shared by run calls and read by getResult; it counts calls, not
     * distinctCount.
     */
    private final AtomicInteger rowCount = new AtomicInteger(0);

    private static final String PROPERTY_COLUMNS = "Columns";

    @Configured(value = PROPERTY_COLUMNS)
    InputColumn<?>[] columns;

    @Override
    public String getSuggestedLabel() {
        return "Console";
    }

    @Override
    public void run(final InputRow row, final int distinctCount) {

        // Keys are column names, so two columns with the same name keep only the last value;
        // HashMap gives no key order in the JSON.
        final Map<String, Object> data = Maps.newHashMap();
        for (final InputColumn<?> col : columns) {
            data.put(col.getName(), row.getValue(col));
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            logger.info(mapper.writeValueAsString(data));
        } catch (JsonProcessingException e) {
            // A serialization failure only prints the stack trace; the row is still counted below.
            e.printStackTrace();
        }

        rowCount.incrementAndGet();
    }

    @Override
    public WriteDataResult getResult() {
        // Console output has no schema or table name, so both are null.
        return new WriteDataResultImpl(rowCount.get(), new ConsoleDatastore(), null, null);
    }

}
