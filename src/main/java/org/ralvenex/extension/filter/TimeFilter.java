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

/**
 * A value is VALID only if it parses with the format "HHmmss" and is exactly 6 characters long.
 */
@Named("Time filter")
@Description("Time filter")
@Categorized(FilterCategory.class)
public class TimeFilter implements Filter<ValidationCategory> {

  @Configured @Alias("inputColumn") InputColumn<?> inputColumn;
  String format = "HHmmss";
  DateFormat dateFormat;
  Integer length = 6;

  @Initialize
  public void init() {
    dateFormat = DateFormatThreadUtil.get(format);
  }

  @Override
  public ValidationCategory categorize(InputRow inputRow) {
    Object inputValue = inputRow.getValue(inputColumn);
    // len stays 0 for null or blank values, so they fail the length check and count as INVALID.
    int len = 0;
    if (null != inputValue && StringUtils.isNotBlank(inputValue.toString())) {
      final String inputStr = inputValue.toString();
      len = inputStr.length();
      try {
        // parse reads from the start and may leave trailing text unread. "1234567" can parse yet
        // is rejected by the length check, while "123456" passes both.
        // Each row takes its own thread's format, as rows may be categorized on several threads.
        DateFormatThreadUtil.get(format).parse(inputStr);
      } catch (ParseException e) {
        return ValidationCategory.INVALID;
      } finally {
        // cleanAll runs on every path, through finally after parsing and directly when there is
        // nothing to parse.
        DateFormatThreadUtil.cleanAll();
      }
    } else {
      DateFormatThreadUtil.cleanAll();
    }
    if (length != len) {
      return ValidationCategory.INVALID;
    }
    return ValidationCategory.VALID;
  }
}
