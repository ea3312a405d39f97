/*
 * Checks that a column holds a number of the NUMBERIC pattern and that its count of characters
 * matched by the NUMBER pattern lies within configured bounds. validate checks the bounds, then
 * init compiles both patterns. categorize first requires the whole string to match NUMBERIC, then
 * adds up the lengths of every NUMBER match in it and compares the sum with minLength and
 * maxLength. A null or blank value skips both pattern steps and counts as length 0.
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
import org.ralvenex.api.Validate;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.components.categories.FilterCategory;
import org.ralvenex.extension.constants.RegexPattern;

@Named("Numberic filter")
@Description("Numberic filter")
@Categorized(FilterCategory.class)
public class NumbericFilter
        implements Filter<ValidationCategory> {

    @Configured
    @Alias("inputColumn")
    InputColumn<?> inputColumn;

    @Configured(required = false)
    Integer minLength;

    @Configured(required = false)
    Integer maxLength;

    @Configured(required = false)
    Integer decimalLength;

    Pattern numbericPattern;

    Pattern numberPattern;

    /**
     * No bound may be negative, at least one of minLength and maxLength must be set, and min may
     * not exceed max. decimalLength must stay at least one below each bound that is set, so
     * minLength 3 allows a decimalLength of at most 2.
     */
    @Validate
    public void validate() {
        if (minLength == null && maxLength == null) {
            throw new IllegalStateException("At least one of minLength, maxLength must be set.");
        }
        if (minLength != null && minLength < 0) {
            throw new IllegalStateException("Min length can't be set less 0.");
        }
        if (maxLength != null && maxLength < 0) {
            throw new IllegalStateException("Max length can't be set less 0.");
        }
        if (decimalLength != null && decimalLength < 0) {
            throw new IllegalStateException("Decimal length can't be set less 0.");
        }
        if (minLength != null && maxLength != null && minLength > maxLength) {
            throw new IllegalStateException("Min length can't be greater than max length.");
        }
        if (minLength != null && decimalLength != null && decimalLength > (minLength - 1)) {
            throw new IllegalStateException("Min length can't be greater than max length.");
        }
        if (maxLength != null && decimalLength != null && decimalLength > (maxLength - 1)) {
            throw new IllegalStateException("Min length can't be greater than max length.");
        }
    }

    @Initialize
    public void init() {
        this.numbericPattern = Pattern.compile(RegexPattern.NUMBERIC.getPattern());
        this.numberPattern = Pattern.compile(RegexPattern.NUMBER.getPattern());
    }

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        Object inputValue = inputRow.getValue(inputColumn);
        int len = 0;
        if (null != inputValue && StringUtils.isNotBlank(inputValue.toString())) {
            String inputStr = inputValue.toString();
            // matches() requires the entire value to fit NUMBERIC, so a number followed by extra
            // text is INVALID before any counting.
            if (false == this.numbericPattern.matcher(inputStr).matches()) {
                return ValidationCategory.INVALID;
            }
            // count only the digits, not the sign or decimal point
            Matcher matcher = this.numberPattern.matcher(inputStr);
            // find() walks the matches left to right without overlap; matches of lengths 2 and 3
            // give len 5, which fails a maxLength of 4.
            while (matcher.find()) {
                String part = matcher.group();
                len += part.length();
            }
        }
        // Bounds are inclusive; null or blank input has len 0 and fails any minLength of 1 or
        // more.
        if (null != minLength && len < minLength) {
            return ValidationCategory.INVALID;
        }
        if (null != maxLength && len > maxLength) {
            return ValidationCategory.INVALID;
        }
        return ValidationCategory.VALID;
    }
}
