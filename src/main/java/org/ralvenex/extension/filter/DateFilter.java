/*
 * Marks a column VALID only when its text parses with the yyyyMMdd format and is exactly 8
 * characters long. init fetches a DateFormat for the format from DateFormatThreadUtil. categorize
 * fetches one again for each row and calls cleanAll on every path, including the early INVALID
 * return after a failed parse.
 */
package org.ralvenex.extension.filter;

import java.text.DateFormat;
import java.text.ParseException;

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
import org.ralvenex.extension.thread.DateFormatThreadUtil;

@Named("Date filter")
@Description("Date filter")
@Categorized(FilterCategory.class)
public class DateFilter
        implements Filter<ValidationCategory> {

    @Configured
    @Alias("inputColumn")
    InputColumn<?> inputColumn;

    String format = "yyyyMMdd";

    DateFormat dateFormat;

    /**
     * Parsing alone does not fix the length, so the character count is compared with this
     * separately: a 9-character value fails even when it parses. Null or blank input leaves len at
     * 0 and is therefore INVALID.
     */
    Integer length = 8;

    @Initialize
    public void init() {
        this.dateFormat = DateFormatThreadUtil.get(this.format);
    }

    @Override
    public ValidationCategory categorize(InputRow inputRow) {
        Object inputValue = inputRow.getValue(inputColumn);
        int len = 0;
        if (null != inputValue && StringUtils.isNotBlank(inputValue.toString())) {
            String inputStr = inputValue.toString();
            len = inputStr.length();
            // A ParseException means the text does not fit the format, so the row is INVALID
            // before the length is looked at.
            try {
                DateFormatThreadUtil.get(this.format).parse(inputStr);
            } catch (ParseException e) {
                return ValidationCategory.INVALID;
            } finally {
                DateFormatThreadUtil.cleanAll();
            }
        } else {
            DateFormatThreadUtil.cleanAll();
        }
        if (this.length != len) {
            return ValidationCategory.INVALID;
        }
        return ValidationCategory.VALID;
    }
}
