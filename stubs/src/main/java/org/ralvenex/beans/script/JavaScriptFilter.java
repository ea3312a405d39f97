// Stand-in for the host analysis framework (not available from any registry): written from the project's callers.
package org.ralvenex.beans.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Filter;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;

/**
 * Runs the script in Rhino for each row, with every column value bound to a variable of the
 * column's name and all of them in the array {@code values}. A true result is VALID.
 */
public class JavaScriptFilter implements Filter<JavaScriptFilter.Category> {

    public enum Category {
        VALID, INVALID
    }

    @Configured
    InputColumn<?>[] columns;

    @Configured
    String sourceCode;

    private Script script;

    @Initialize
    public void init() {
        Context context = Context.enter();
        try {
            script = context.compileString(sourceCode, "JavaScriptFilter", 1, null);
        } finally {
            Context.exit();
        }
    }

    @Override
    public Category categorize(InputRow inputRow) {
        Context context = Context.enter();
        try {
            ScriptableObject scope = context.initStandardObjects();
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = Context.javaToJS(inputRow.getValue(columns[i]), scope);
                ScriptableObject.putProperty(scope, columns[i].getName(), values[i]);
            }
            ScriptableObject.putProperty(scope, "values", context.newArray(scope, values));
            return Context.toBoolean(script.exec(context, scope)) ? Category.VALID : Category.INVALID;
        } finally {
            Context.exit();
        }
    }
}
