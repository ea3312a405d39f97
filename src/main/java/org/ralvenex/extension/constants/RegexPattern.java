package org.ralvenex.extension.constants;

/**
 * 正则表达式
 * Patterns of the character checks. Apart from FIELD_HOLDER and NUMBER, which are searched for
 * inside a value, each is matched against a whole value.
 */
public enum RegexPattern {
    /**
     * A {{field}} placeholder of a dictionary template.
     */
    FIELD_HOLDER("\\{\\{[^{}]+}}"),
    CHINESE("[\\u4e00-\\u9fa5]+"),
    ENGLISH("[a-zA-Z]+"),
    /**
     * Anything that is neither a letter, a digit, a Chinese character nor white space.
     */
    SPECIA_CHARACTER("[^\\p{Alnum}\\u4e00-\\u9fa5\\s]+"),
    /**
     * A run of digits.
     */
    NUMBER("\\d+"),
    /**
     * A signed or unsigned integer or decimal number.
     */
    NUMBERIC("[+-]?\\d+(\\.\\d+)?"),
    /**
     * A value holding a full-width form or the ideographic space.
     */
    FULL_WIDTH(".*[\\uff01-\\uff5e\\u3000].*"),
    /**
     * A value holding a half-width form (katakana, hangul or symbol).
     */
    HALF_WIDTH(".*[\\uff61-\\uffdc\\uffe8-\\uffee].*"),
    /**
     * A value holding the replacement character or a private-use character, as mis-decoded text does.
     */
    GARBLED(".*[\\ufffd\\ue000-\\uf8ff].*");

    private final String pattern;

    RegexPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
