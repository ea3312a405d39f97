/*
 * Classifies one column's text as VALID or INVALID by its character classes and its length. The
 * framework calls validate on the configured flags and bounds, then init, which settles the flags
 * and compiles the four patterns into fields. After that, categorize runs once for each row and
 * reads those fields. When whole is on, init clears the four class flags, so only the length
 * bounds decide the category. A null or blank value skips the pattern checks and is measured as
 * length 0.
 */
package org.ralvenex.extension.filter;

import java.util.Objects;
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

@Named("Character filter")
@Description("Character filter")
@Categorized(FilterCategory.class)
public class CharacterFilter implements Filter<ValidationCategory> {

    @Configured
    @Alias("inputColumn")
    InputColumn<?> inputColumn;

    /**
     * When true, init switches the four class flags off and categorize skips every pattern check,
     * leaving only the length bounds.
     */
    @Configured
    Boolean whole = true;

    @Configured
    Boolean chinese = false;

    @Configured
    Boolean english = false;

    @Configured
    Boolean speciaCharacter = false;

    /**
     * Optional; when null, init falls back to the built-in special-character pattern. Either way
     * it is compiled with DOTALL, so a dot in it also matches line breaks.
     */
    @Configured(required = false)
    String speciaCharacterPatternStr;

    @Configured
    Boolean number = false;

    @Configured(required = false)
    Integer minLength;

    @Configured(required = false)
    Integer maxLength;

    Pattern chinesePattern;

    Pattern englishPattern;

    Pattern speciaCharacterPattern;

    Pattern numberPattern;

    /**
     * Rejects settings before init runs. Every flag must be non-null because init and categorize
     * unbox them, and at least one flag must be on. At least one bound must be set, no bound may
     * be negative, and min may not exceed max, so min 5 with max 3 is refused.
     */
    @Validate
    public void validate() {
        if (whole == null) {
            throw new IllegalStateException("Whole is null.");
        }
        if (chinese == null) {
            throw new IllegalStateException("Chinese is null.");
        }
        if (english == null) {
            throw new IllegalStateException("English is null.");
        }
        if (speciaCharacter == null) {
            throw new IllegalStateException("Specia character is null.");
        }
        if (number == null) {
            throw new IllegalStateException("Number is null.");
        }
        if (!whole && !chinese && !english && !speciaCharacter && !number) {
            throw new IllegalStateException(
                    "At least one of chinese, english, speciaCharacter, number is set to true.");
        }
        if (minLength == null && maxLength == null) {
            throw new IllegalStateException("At least one of minLength, maxLength must be set.");
        }
        if (minLength != null && minLength < 0) {
            throw new IllegalStateException("Min length can't be set less 0.");
        }
        if (maxLength != null && maxLength < 0) {
            throw new IllegalStateException("Max length can't be set less 0.");
        }
        if (minLength != null && maxLength != null && minLength > maxLength) {
            throw new IllegalStateException("Min length can't be greater than max length.");
        }
    }

    @Initialize
    public void init() {
        // Clearing the flags here keeps whole mode from also applying pattern checks, whatever the
        // class flags were configured to.
        if (whole) {
            chinese = false;
            english = false;
            speciaCharacter = false;
            number = false;
        }
        chinesePattern = Pattern.compile(RegexPattern.CHINESE.getPattern());
        englishPattern = Pattern.compile(RegexPattern.ENGLISH.getPattern());
        // A custom pattern replaces only the special-character check; the Chinese, English and
        // number patterns always come from RegexPattern.
        if (Objects.isNull(speciaCharacterPatternStr)) {
            speciaCharacterPattern = Pattern.compile(RegexPattern.SPECIA_CHARACTER.getPattern(), Pattern.DOTALL);
        } else {
            speciaCharacterPattern = Pattern.compile(speciaCharacterPatternStr, Pattern.DOTALL);
        }
        numberPattern = Pattern.compile(RegexPattern.NUMBER.getPattern());
    }

    /**
     * Each enabled pattern must match the entire string through matches(), and every enabled one
     * must pass. Turning on two classes therefore requires the value to satisfy both patterns. The
     * first failure returns INVALID at once, before the length is checked.
     */
    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        Object inputValue = inputRow.getValue(inputColumn);
        // Stays 0 for null or blank input, so with minLength 1 such a value is INVALID, while with
        // only maxLength set it is VALID.
        int len = 0;
        if (null != inputValue && StringUtils.isNotBlank(inputValue.toString())) {
            String inputStr = inputValue.toString();
            len = inputStr.length();
            if (!whole) {
                if (chinese) {
                    if (false == chinesePattern.matcher(inputStr).matches()) {
                        return ValidationCategory.INVALID;
                    }
                }
                if (english) {
                    if (false == englishPattern.matcher(inputStr).matches()) {
                        return ValidationCategory.INVALID;
                    }
                }
                if (speciaCharacter) {
                    if (false == speciaCharacterPattern.matcher(inputStr).matches()) {
                        return ValidationCategory.INVALID;
                    }
                }
                if (number) {
                    if (false == numberPattern.matcher(inputStr).matches()) {
                        return ValidationCategory.INVALID;
                    }
                }
            }
        }
        // Bounds are inclusive and counted in UTF-16 chars from length(): with minLength 2 and
        // maxLength 4, a 4-char value passes and a 5-char value fails.
        if (null != minLength && len < minLength) {
            return ValidationCategory.INVALID;
        }
        if (null != maxLength && len > maxLength) {
            return ValidationCategory.INVALID;
        }
        return ValidationCategory.VALID;
    }
}
