/*
 * Holds a format string, a DateFormat and an int length, set together by the constructor and read
 * or replaced one at a time through plain getters and setters.
 */
package org.ralvenex.extension.entity;

import java.text.DateFormat;

/**
 * 数据格式化实体类
 **/
public class DataFormatEntity {

	private String format;

	private DateFormat dateFormat;

	private int length;

	/**
	 * The length is stored unchecked, so zero or negative values are kept as given.
	 */
	public DataFormatEntity(String format, DateFormat dateFormat, int length) {
		this.format = format;
		this.dateFormat = dateFormat;
		this.length = length;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

	public int getLength() {
		return length;
	}

	/**
	 * Like the constructor, this accepts any int without checks.
	 */
	public void setLength(int length) {
		this.length = length;
	}
}
