/*
 * Renders a byte array as text in the form named by a system property, which is read on each call.
 * The forms are UTF-8 text, "0x" hex, or "0b" binary for any other value, including the default.
 */
package org.ralvenex.extension.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class ByteArrayUtil {

	public static String toString(byte[] arr) {
		String conversion = System.getProperty("org.ralvenex.extension.conversion.byte.array", "byte");
		if ("utf8".equalsIgnoreCase(conversion)) {
			return new String(arr, StandardCharsets.UTF_8);
		}

		if ("hex".equalsIgnoreCase(conversion)) {

			// Any non-blank value of the property switches to upper-case hex
			String upper = System.getProperty("org.ralvenex.extension.conversion.byte.array.hex");
			boolean toUpper = true;
			if (StringUtils.isBlank(upper)) {
				toUpper = false;
			}

			// Leading zero bits are dropped, so {0x01, 0xFF} gives "0x1ff", or "0x1FF" in upper
			// case.
			String hex = DecimalUtil.bytesToHex(arr, toUpper);
			return "0x" + hex;

		}

		// Eight digits per byte, so {5} gives "0b00000101".
		return "0b" + DecimalUtil.bytesToBinary(arr);

	}

}
