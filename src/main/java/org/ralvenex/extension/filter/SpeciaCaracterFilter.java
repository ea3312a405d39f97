/*
 * Sorts each row into VALID or INVALID by testing one configured column's value with up to three
 * checks, each switched on by its own flag: a full-width regex, a half-width regex and a
 * garbled-text test. validate rejects null flags and requires at least one flag to be on. init
 * compiles the patterns that categorize uses, so it must run first. The garbled test and the
 * suggested label pick a charset the same way, defaulting to UTF-8.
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

@Named("Specia caracter filter")
@Description("Specia caracter filter")
@Categorized(FilterCategory.class)
@Distributed(false)
public class SpeciaCaracterFilter implements Filter<ValidationCategory>,
		HasLabelAdvice {

	@Configured
	@Alias("Column")
	InputColumn<?> inputColumn;

	@Configured
	Boolean validFullWidth = true;

	@Configured
	Boolean validHalfWidth = true;

	@Configured
	Boolean validGarbled = true;

	@Configured
	@Alias("charset")
	@Description("charset eg: UTF-8/GB2312/GBK")
	CharsetEnum charset;

	/**
	 * Only read when charset is null, because both charset choices fall to this field only in that
	 * case.
	 */
	@Configured(required = false)
	@Alias("inputCharset")
	@Description("charset eg: UTF-8/GB2312/GBK")
	String inputCharset;

	/**
	 * These three fields stay null until init runs.
	 */
	Pattern fullWidthPattern;

	Pattern halfWidthPattern;
	
	Pattern garbledPattern;
	
	@Validate
	public void validate(){
		if(validFullWidth == null){
			throw new IllegalStateException("Valid full width is null.");
		}
		if(validHalfWidth == null){
			throw new IllegalStateException("Valid half width is null.");
		}
		if(validGarbled == null){
			throw new IllegalStateException("Valid garbled is null.");
		}
		
		if(!validFullWidth && !validHalfWidth && !validGarbled){
			throw new IllegalStateException("At least one of validFullWidth, "
					+ "validHalfWidth, validGarbled is set to true.");
		}
	}
	
	@Initialize
	public void init() {
		fullWidthPattern = Pattern
				.compile(RegexPattern.FULL_WIDTH.getPattern());
		halfWidthPattern = Pattern
				.compile(RegexPattern.HALF_WIDTH.getPattern());
		garbledPattern = Pattern
				.compile(RegexPattern.GARBLED.getPattern());

	}

	@Override
	public String getSuggestedLabel() {
		if (inputColumn == null) {
			return null;
		}
		String set = CharsetEnum.UTF8.getName();
		// A charset of NONE is non-null but has a blank name, so it gives UTF-8 even when
		// inputCharset is set.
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
		// Null or blank values are VALID without any check. Otherwise the checks run in a fixed
		// order and the first hit returns INVALID. Because matches() needs the whole string to
		// fit, a value fails a pattern check only if the entire value matches that pattern.
		if (null == inputValue || StringUtils.isBlank(inputValue.toString())) {
			return ValidationCategory.VALID;
		} else {
			// check full width
			if (validFullWidth
					&& fullWidthPattern.matcher(inputValue.toString())
							.matches()) {
				return ValidationCategory.INVALID;
			}
			// check half width
			if (validHalfWidth
					&& halfWidthPattern.matcher(inputValue.toString())
							.matches()) {
				return ValidationCategory.INVALID;
			}
			//check garbled
			if(validGarbled && isGarbled(inputValue.toString())){
				return ValidationCategory.INVALID;
			}
		}
		return ValidationCategory.VALID;
	}

	private boolean isGarbled(String text){
		String charsetName = CharsetEnum.UTF8.getName();
		if (null != this.charset && !StringUtils.isBlank(this.charset.getName())) {
			charsetName = this.charset.getName();
		} else if (null == this.charset && !StringUtils.isBlank(inputCharset)) {
			charsetName = inputCharset;
		}
		
		
		// An unknown or illegal inputCharset name makes forName throw an unchecked exception,
		// which is not caught here and so escapes from categorize.
		Charset charset = Charset.forName(charsetName);
	    CharsetDecoder decoder = charset.newDecoder();
	    // REPORT makes a bad sequence throw CharacterCodingException rather than be replaced,
	    // which is how a failure is detected.
	    decoder.onMalformedInput(CodingErrorAction.REPORT);
	    decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
	    try {
	    	// A new encoder reports text it cannot encode, where String.getBytes would substitute.
	    	ByteBuffer inputBytes = charset.newEncoder().encode(CharBuffer.wrap(text));
			// The text is encoded and then decoded again, and a failure at either step means it is
			// garbled. The decoded result is not used.
			decoder.decode(inputBytes);
		} catch (CharacterCodingException e) {
			return true;
		}
		// decodable text is still garbled if it matches the garbled pattern
		return garbledPattern.matcher(text).matches();

	}
	
	
	public static enum CharsetEnum implements HasName {
		/**
		 * NONE's empty name fails the isBlank checks, so choosing it leads to the UTF-8 default.
		 */
		NONE(""), UTF8("UTF-8"), GB2312("GB2312"), GBK("GBK");

		private final String _name;

		private CharsetEnum(String name) {
			_name = name;
		}

		@Override
		public String getName() {
			return _name;
		}

	}

}
