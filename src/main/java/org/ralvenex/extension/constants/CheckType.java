/*
 * Defines a fixed set of check types, each pairing a display label with a lowercase string code.
 * Jackson writes a constant as its code and reads it back through the checkType factory, and
 * toString returns the same code. isCheckType tests a code and returns false when it is unknown,
 * while the factory throws for unknown or null input.
 */
package org.ralvenex.extension.constants;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;

/**
 * 检查类型
 *
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum CheckType {

	NORMATIVE("规范性", "normative"), 
	PRECISION("精确性", "precision"),
	INTEGRITY("完整性", "integrity"),
	CONSISTENCE("一致性","consistence"),
	UNIQUENESS("唯一性","uniqueness"),
	CUSTOM("自定义","custom");

	private final String label;

	@JsonValue
	private final String checkType;

	private CheckType(final String label, final String checkType) {
		this.label = label;
		this.checkType = checkType;
	}

	/**
	 * 检查类型标签
	 * 
	 * @return 检测类型标签
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * 检查类型名称
	 * 
	 * @return 检测类型名称
	 */
	public String getCheckType() {
		return checkType;
	}

	/**
	 * 重写string方法
	 */
	@Override
	public String toString() {
		return getCheckType();
	}

	/**
	 * 检查类型列表
	 * 
	 * @return 检查类型列表
	 */
	public static List<CheckType> list() {
		return Arrays.asList(CheckType.values());
	}

	/**
	 * @param checkType
	 *            检查类型
	 * @return 判断是否为类型
	 */
	public static boolean isCheckType(final String checkType) {
		for (final CheckType p : CheckType.values()) {
			// 判断检查类型是否存在于类型
			if ((checkType != null) && p.checkType.equals(checkType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param checkType
	 *            检查类型
	 * @return 检测类型
	 */
	@JsonCreator
	public static CheckType checkType(final String checkType) {
		// A null argument fails every null check and reaches the exception, and so does any code
		// not listed above, such as "Normative".
		for (final CheckType p : CheckType.values()) {
			// 判断当前检查类型是否为类型
			if ((checkType != null) && p.checkType.equals(checkType)) {
				return p;
			}
		}
		throw new IllegalArgumentException("CheckType '" + checkType + "' is not supported.");
	}
}
