/*
 * Decides whether a row's value in one configured column is an accepted date-time. A value whose
 * runtime class is listed passes at once; otherwise its string form must parse under one of the
 * formats and have exactly that format's length. Subclasses supply only the label used in debug
 * logging, and with both lists left empty every row is INVALID.
 */
package org.ralvenex.extension.filter;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.ralvenex.api.Alias;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Filter;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.extension.entity.DataFormatEntity;
import org.ralvenex.extension.thread.DateFormatThreadUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseDateTimeFilter implements Filter<ValidationCategory> {

    private final static Logger logger = LoggerFactory.getLogger(BaseDateTimeFilter.class);
    @Configured
    @Alias("inputColumn")
    InputColumn<?> inputColumn;

    List<DataFormatEntity> formats = Lists.newArrayList();
    List<Class<?>> classes = Lists.newArrayList();

    protected abstract String getFilterType();

    @Override
    public ValidationCategory categorize(final InputRow inputRow) {

            Object inputValue = inputRow.getValue(inputColumn);
            if(Objects.nonNull(inputValue)){
                for (final Class<?> clazz : classes){
                    // Fully qualified names are compared, so only an exact class matches and a
                    // subclass of a listed class does not pass here.
                    if(clazz.getName().equals(inputValue.getClass().getName())){
                        if(logger.isDebugEnabled()){
                            logger.debug("{} Class name -> {}",getFilterType(),inputValue.getClass().getName());
                        }
                        return ValidationCategory.VALID;
                    }
                }
            }

            // Formats are tried in order and the first that both parses and matches in length
            // wins; a null or blank value skips parsing and keeps len at 0, so it passes only if
            // some format has length 0.
            for (final DataFormatEntity format : formats) {
                boolean ok = true;
                int len = 0;
                if (null != inputValue && StringUtils.isNotBlank(inputValue.toString())) {
                    String inputStr = inputValue.toString();
                    len = inputStr.length();
                    try {
                        format.getDateFormat().parse(inputStr);
                    } catch (ParseException e) {
                        ok = false;
                    }finally {
                        // cleanAll runs after every parse attempt, whether it succeeds or throws,
                        // and also for a blank value.
                        DateFormatThreadUtil.cleanAll();
                    }

                } else {
                    DateFormatThreadUtil.cleanAll();
                }
                // The length check rejects strings that parse but have extra or missing
                // characters, e.g. a 12-character value against a format of length 10.
                if (ok && format.getLength() == len) {
                    return ValidationCategory.VALID;
                }
            }

            return ValidationCategory.INVALID;

    }
}
