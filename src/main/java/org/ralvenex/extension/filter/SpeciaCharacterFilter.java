/*
 * Flags a column value as INVALID when any enabled check fires, tried in order: a full match of
 * the full-width pattern, a full match of the half-width pattern, then a garbled test. validate
 * requires all three Boolean flags to be non-null and at least one of them to be true. init
 * compiles the three patterns from RegexPattern. getSuggestedLabel and isGarbled resolve the
 * charset name by the same rule: charset if its name is non-blank, else inputCharset when charset
 * is null, else UTF-8.
 */
package org.ralvenex.extension.filter;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Pattern;

import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.metamodel.util.HasName;
import org.ralvenex.api.Alias;
import org.ralvenex.api.Categorized;
import org.ralvenex.api.Configured;
import org.ralvenex.api.Description;
import org.ralvenex.api.Distributed;
import org.ralvenex.api.Filter;
import org.ralvenex.api.HasLabelAdvice;
import org.ralvenex.api.Initialize;
import org.ralvenex.api.InputColumn;
import org.ralvenex.api.InputRow;
import org.ralvenex.api.Validate;
import org.ralvenex.beans.filter.ValidationCategory;
import org.ralvenex.components.categories.FilterCategory;
import org.ralvenex.extension.constants.RegexPattern;

@Named("Specia character filter")
@Description("Specia character filter")
@Categorized(FilterCategory.class)
@Distributed(false)
public class SpeciaCharacterFilter implements Filter<ValidationCategory>, HasLabelAdvice {

  @Configured @Alias("inputColumn") InputColumn<?> inputColumn;
  /**
   * Each flag enables one check in categorize; all default to true.
   */
  @Configured Boolean validFullWidth = true;
  @Configured Boolean validHalfWidth = true;
  @Configured Boolean validGarbled = true;
  /**
   * Takes precedence over inputCharset, which is used only when this is null; choosing NONE, whose
   * name is empty, falls back to UTF-8 rather than to inputCharset.
   */
  @Configured @Alias("charset") @Description("charset eg: UTF-8/GB2312/GBK") CharsetEnum charset;
  @Configured(required = false) @Alias("inputCharset")
  @Description("charset eg: UTF-8/GB2312/GBK")
  String inputCharset;

  Pattern fullWidthPattern;
  Pattern halfWidthPattern;
  Pattern garbledPattern;

  @Validate
  public void validate() {
    // categorize unboxes these Booleans, so a null flag would raise a NullPointerException there;
    // rejecting it here fails earlier with a clear message.
    if (validFullWidth == null) {
      throw new IllegalStateException("Valid full width is null.");
    }
    if (validHalfWidth == null) {
      throw new IllegalStateException("Valid half width is null.");
    }

    if (validGarbled == null) {
      throw new IllegalStateException("Valid garbled is null.");
    }

    // With every check off, categorize could only return VALID.
    if (!validFullWidth && !validHalfWidth && !validGarbled) {
      throw new IllegalStateException(
          "At least one of validFullWidth, validHalfWidth, validGarbled is set to true.");
    }
  }

  @Initialize
  public void init() {
    fullWidthPattern = Pattern.compile(RegexPattern.FULL_WIDTH.getPattern());
    halfWidthPattern = Pattern.compile(RegexPattern.HALF_WIDTH.getPattern());
    garbledPattern = Pattern.compile(RegexPattern.GARBLED.getPattern());
  }

  @Override
  public String getSuggestedLabel() {
    if (inputColumn == null) {
      return null;
    }
    // Example: charset NONE with inputCharset "GBK" gives "col is UTF-8", because NONE is non-null
    // but its name is blank.
    String set = CharsetEnum.UTF8.getName();
    if (null != charset && !StringUtils.isBlank(charset.getName())) {
      set = charset.getName();
    } else if (null == charset && !StringUtils.isBlank(inputCharset)) {
      set = inputCharset;
    }

    return inputColumn.getName() + " is " + set;
  }

  @Override
  public ValidationCategory categorize(InputRow inputRow) {
    Object inputValue = inputRow.getValue(inputColumn);

    if (null == inputValue || StringUtils.isBlank(inputValue.toString())) {
      return ValidationCategory.VALID;
    }

    // The first enabled check that fires returns INVALID, and the later checks are skipped.
    if (validFullWidth && fullWidthPattern.matcher(inputValue.toString()).matches()) {
      return ValidationCategory.INVALID;
    }

    if (validHalfWidth && halfWidthPattern.matcher(inputValue.toString()).matches()) {
      return ValidationCategory.INVALID;
    }

    if (validGarbled && isGarbled(inputValue.toString())) {
      return ValidationCategory.INVALID;
    }

    return ValidationCategory.VALID;
  }

  /**
   * Returns true when the text cannot be encoded in the resolved charset or the bytes do not
   * decode back; otherwise returns whether the garbled pattern fully matches the text.
   */
  private boolean isGarbled(String text) {
    String charsetName = CharsetEnum.UTF8.getName();
    if (null != this.charset && !StringUtils.isBlank(this.charset.getName())) {
      charsetName = this.charset.getName();
    } else if (null == this.charset && !StringUtils.isBlank(inputCharset)) {
      charsetName = inputCharset;
    }

    // Check whether the text cannot be encoded in the character set
    Charset charset = Charset.forName(charsetName);
    // Charset.forName throws an unchecked exception for an unknown name such as a mistyped
    // inputCharset, and that exception is not caught below.
    CharsetDecoder decoder = charset.newDecoder();
    // REPORT makes the decoder throw CharacterCodingException instead of silently substituting
    // replacement characters.
    decoder.onMalformedInput(CodingErrorAction.REPORT);
    decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    try {
      // A new encoder reports text it cannot encode, where String.getBytes would substitute.
      ByteBuffer inputBytes = charset.newEncoder().encode(CharBuffer.wrap(text));
      // The decoded result is discarded; only whether decoding succeeds matters.
      decoder.decode(inputBytes);

      // Check whether exists malformed codes
      return garbledPattern.matcher(text).matches();
    } catch (CharacterCodingException e) {
      // Any encoding or decoding failure counts as garbled.
      return true;
    }
  }

  public enum CharsetEnum implements HasName {
    NONE(""), UTF8("UTF-8"), GB2312("GB2312"), GBK("GBK");

    private final String _name;

    CharsetEnum(String name) {
      _name = name;
    }

    @Override
    public String getName() {
      return _name;
    }
  }
}
