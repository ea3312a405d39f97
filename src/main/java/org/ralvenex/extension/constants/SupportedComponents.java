/*
 * Defines the fixed catalogue of check components, each carrying a display label, a component key,
 * a tag and the name of the check group it belongs to. Callers resolve constants by tag through
 * isTag, isValid and tag, or by component key through component. getCheckType turns the stored
 * group name into a CheckType. Tags are distinct across all constants, but component keys repeat,
 * so a lookup by component resolves to whichever matching constant is declared first. Jackson
 * writes each constant as an object of its getter values instead of its name.
 */
package org.ralvenex.extension.constants;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Arrays;
import java.util.List;

/**
 * OBJECT shape makes Jackson emit label, component, tag and checkType as fields rather than the
 * constant name, so the toString override below plays no part in JSON output.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SupportedComponents {
    SQL_NORMATIVE("SQL规范性检查", "jdbc.normative", "jdbc.normative", "normative"),
    SQL_PRECISION("SQL精确性检查", "jdbc.precision", "jdbc.precision", "precision"),
    SQL_INTEGRITY("SQL完整性检查", "jdbc.integrity", "jdbc.integrity", "integrity"),
    SQL_CONSISTENCE("SQL一致性检查", "jdbc.consistence", "jdbc.consistence", "consistence"),
    SQL_CUSTOM("SQL自定义检查", "jdbc.custom", "jdbc.custom", "custom"),
    // 标准性检查-规范性检查
    SPECIA_CHARACTER("特殊字符(乱码/全角/半角)", "specia_character", "specia_character", "normative"),
    STANDARD_FORMAT_STRING("标准格式-字符型", "standard_format_string", "standard_format_string", "normative"),
    /**
     * Shares the component key "dictionary" with DICTIONARY, STRING_RANGE and LINK_TABLE, and is
     * declared before them, so component("dictionary") returns this constant.
     */
    STANDARD_FORMAT_CODE("标准格式-代码型", "dictionary", "standard_format_code", "normative"),
    STANDARD_FORMAT_NUMBERIC("标准格式-数字型", "standard_format_number", "standard_format_number", "normative"),
    STANDARD_FORMAT_DATE("标准格式-日期型", "standard_format_date", "standard_format_date", "normative"),
    STANDARD_FORMAT_TIME("标准格式-时间型", "standard_format_time", "standard_format_time", "normative"),
    STANDARD_FORMAT_DATE_TIME("标准格式-日期时间型", "standard_format_date_time", "standard_format_date_time", "normative"),
    NORMATIVE("规范性检查", "regex", "normative", "normative"),
    // 标准性检查-精确性检查
    DATE_RANGE("日期范围", "date_range", "date_range", "precision"),
    /**
     * Shares "number_range" with NUMBER_RANGE and is declared before it, so
     * component("number_range") returns TIMESTAMP_RANGE; only the tag tells the two apart.
     */
    TIMESTAMP_RANGE("时间戳范围", "number_range", "timestamp_range", "precision"),
    NUMBER_RANGE("数值范围", "number_range", "number_range", "precision"),
    STRING_LENGTH_RANGE("字符长度范围", "string_length_range", "string_length_range", "precision"),
    DICTIONARY("字典", "dictionary", "dictionary", "precision"),
    STRING_RANGE("字符串值域范围", "dictionary", "string_range", "precision"),
    LINK_TABLE("关联表", "dictionary", "link_table", "precision"),
    // 完整性检查
    NULL_CHECK("空值检查", "null_check", "null_check", "integrity"),
    RECORD_MISSING("记录缺失", "record_missing", "record_missing", "integrity"),
    REFERENTIAL_INTEGRITY("引用完整性", "referential_integrity", "referential_integrity", "integrity"),
    // 一致性检查
    UNIQUENESS("唯一检验", "uniqueness", "uniqueness", "consistence"),
    // 自定义检查
    GROOVY("Groovy", "groovy", "groovy", "custom"),
    JAVA_SCRIPT("JavaScript", "java_script", "java_script", "custom");
    private final String label, component, tag, checkType;

    SupportedComponents(String label, String component, String tag, String checkType) {
        this.label = label;
        this.component = component;
        this.tag = tag;
        this.checkType = checkType;
    }

    public String getLabel() {
        return label;
    }

    public String getComponent() {
        return component;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Passes the stored group name ("normative", "precision", "integrity", "consistence" or
     * "custom") to CheckType.checkType on every call.
     */
    public CheckType getCheckType() {
        return CheckType.checkType(checkType);
    }

    /**
     * Prints the component key, so logs and string concatenation show "dictionary" for four
     * different constants; tag and name() still tell them apart.
     */
    @Override
    public String toString() {
        return getComponent();
    }

    /**
     * Wraps a fresh values() array, so the list is fixed-size and add or remove throws
     * UnsupportedOperationException.
     */
    public static List<SupportedComponents> list() {
        return Arrays.asList(SupportedComponents.values());
    }

    /**
     * Uses an exact, case-sensitive match on tag, and null or an unknown tag gives false; isValid
     * below performs the same test.
     */
    public static boolean isTag(String tag) {
        for (SupportedComponents p : SupportedComponents.values()) {
            if (tag != null && p.tag.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValid(String tag) {
        for (SupportedComponents p : SupportedComponents.values()) {
            if (tag != null && p.tag.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves a tag to its single constant, e.g. "string_range" gives STRING_RANGE. Null or an
     * unknown tag throws IllegalAccessError, which is an Error rather than an Exception, with the
     * value in the message.
     */
    public static SupportedComponents tag(String tag) {
        for (SupportedComponents p : SupportedComponents.values()) {
            if (tag != null && p.tag.equals(tag)) {
                return p;
            }
        }
        throw new IllegalAccessError("Tag '" + tag + "' is not supported.");
    }

    /**
     * Returns the first constant in declaration order whose component key matches, e.g. "regex"
     * gives NORMATIVE. Null or no match throws IllegalAccessError.
     */
    public static SupportedComponents component(String component) {
        for (SupportedComponents p : SupportedComponents.values()) {
            if (component != null && p.component.equals(component)) {
                return p;
            }
        }
        throw new IllegalAccessError("Component '" + component + "' is not supported.");
    }
}
