package org.ralvenex.extension.entity;

import java.text.DateFormat;

/**
 * 数据格式化实体类
 **/
public class DataFormatEntity {

	private String format;

	/**
	 * This field has the same name as the imported DateFormat type. Java tells them apart by
	 * context, so the type can still be used in declarations.
	 */
	private DateFormat DateFormat;

	private int length;

	/**
	 * The length is stored unchecked, so zero or negative values are kept as given.
	 */
	public DataFormatEntity(String format, java.text.DateFormat dateFormat, int length) {
		this.format = format;
		this.DateFormat = dateFormat;
		this.length = length;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public DateFormat getDateFormat() {
		return DateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
        this.DateFormat = dateFormat;
    }

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
