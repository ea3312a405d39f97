/*
 * Runs a user-supplied Groovy script as a row filter. init compiles sourceCode with a
 * GroovyClassLoader whose parent is this class's loader and keeps one instance of the resulting
 * class. categorize passes that instance a map of the configured columns' values and calls the
 * method named by method. close drops the instance and clears the loader's cache. init must run
 * before categorize, and categorize must not follow close, because both fields are null by then.
 */
package org.ralvenex.extension.filter;

import com.google.common.collect.Maps;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.util.Map;
import java.util.Optional;

import javax.inject.Named;

import org.apache.commons.beanutils.ConvertUtils;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.Close;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.Filter;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.StringProperty;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.components.categories.ScriptingCategory;
import org.ralvenex.util.ReflectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("Groovy filter")
@Description("Groovy filter")
@Categorized(ScriptingCategory.class)
public class GroovyFilter
        implements Filter<ValidationCategory> {

    private static final Logger logger = LoggerFactory.getLogger(GroovyFilter.class);

    @Configured
    InputColumn<?>[] columns;

    /**
     * Name of the script method called with one Map argument per row; the class defined in
     * sourceCode must provide it.
     */
    @Configured
    String method = "filter";

    @Configured
    @Description("Script return false is invalid or return true is valid.")
    @StringProperty(multiline = true, mimeType = {"application/x-groovy", "text/x-groovy", "text/groovy"})
    String sourceCode = "class DataFilter {\n" +
            "\tboolean filter(Map<String, Object> dataMap) {\n" +
            "\t\t// The key of dataMap is database field name.\n" +
            "\t\t// custom your logic.\n" +
            "\t\treturn false;\n" +
            "\t}\n" +
            "}";

    private GroovyObject _groovyObject;
    private GroovyClassLoader _groovyClassLoader;

    @Initialize
    public void init() {
        final ClassLoader parent = getClass().getClassLoader();
        _groovyClassLoader = new GroovyClassLoader(parent);

        if (logger.isDebugEnabled()) {
            logger.debug("Compiling Groovy source code:\n{}", sourceCode);
        }
        // The script is compiled once here rather than per row, so a compile error in sourceCode
        // surfaces during init.
        Class<?> groovyClass = _groovyClassLoader.parseClass(sourceCode);
        _groovyObject = (GroovyObject) ReflectionUtils.newInstance(groovyClass);
    }

    @Close
    public void close() {
        this._groovyObject = null;
        this._groovyClassLoader.clearCache();
        this._groovyClassLoader = null;
    }

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        // Keys ignore case, so the script may look up a column under any capitalization. Two
        // columns whose names differ only in case share one key, and the later one in columns
        // wins.
        Map<String, Object> map = Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER);
        for (InputColumn<?> input : this.columns) {
            map.put(input.getName(), inputRow.getValue(input));
        }
        Object[] args = {map};
        Object result = _groovyObject.invokeMethod(method, args);
        // ConvertUtils turns the script's return value into a Boolean. A null conversion result is
        // treated as false, so only a result that converts to true gives VALID.
        Boolean booleanResult = (Boolean) ConvertUtils.convert(result, Boolean.class);
        booleanResult = Optional.ofNullable(booleanResult).orElse(false);
        if (booleanResult) {
            return ValidationCategory.VALID;
        }
        return ValidationCategory.INVALID;
    }
}
