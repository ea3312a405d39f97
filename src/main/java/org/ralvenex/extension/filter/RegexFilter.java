/*
 * Categorizes each row by matching the whole text of one input column against a configured regular
 * expression: a full match gives INVALID, anything else gives VALID. init compiles the pattern
 * once into mpattern, and categorize depends on that compiled form, so init must run before any
 * row is categorized.
 */
package org.ralvenex.extension.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.ralvenex.api.Alias;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.Filter;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.components.categories.FilterCategory;

@Named("Regex filter")
@Description("Regex filter")
@Categorized(FilterCategory.class)
public class RegexFilter implements Filter<ValidationCategory> {

    @Configured
    @Alias("inputColumn")
    InputColumn<?> inputColumn;

    @Configured
    @Alias("Pattern")
    String pattern;

    /**
     * Compiled form of pattern; it stays null until init runs.
     */
    Pattern mpattern;

    @Initialize
    public void init() {
        mpattern = Pattern.compile(pattern);
    }

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        Object inputValue = inputRow.getValue(inputColumn);

        // Null, empty and whitespace-only values count as VALID without being matched.
        if (null == inputValue || StringUtils.isBlank(inputValue.toString())) {
            return ValidationCategory.VALID;
        }
        // Matching with regex
        Matcher matcher = mpattern.matcher(inputValue.toString());
        // matches() requires the entire value to match, not a substring: with pattern "\\d+",
        // "123" is INVALID but "a123" is VALID.
        if (matcher.matches()) {
            return ValidationCategory.INVALID;
        }
        return ValidationCategory.VALID;
    }
}
