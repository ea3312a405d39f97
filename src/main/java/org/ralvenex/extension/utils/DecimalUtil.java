package org.ralvenex.extension.utils;

import java.math.BigInteger;

public class DecimalUtil {

	public static String bytesToBinary(byte[] bytes) {
		StringBuilder binaryBuilder = new StringBuilder();
		for (byte b : bytes) {
			int val = b;
			for (int i = 0; i < 8; i++) {
				// Bit 7 is tested and then shifted out, so bits come out most significant first: 5
				// gives "00000101" and -1 gives "11111111".
				binaryBuilder.append((val & 128) == 0 ? 0 : 1);
				val <<= 1;
			}
		}
		return binaryBuilder.toString();
	}

	public static String bytesToHex(byte[] bytes,boolean toUpper) {
		String binary = bytesToBinary(bytes);
		// The bits are read as an unsigned number, so {0x00, 0x0A} gives "a". An empty array
		// gives an empty string, as it does in binary; BigInteger would reject it.
		if (binary.isEmpty()) {
			return binary;
		}
		BigInteger bigInteger = new BigInteger(binary, 2);
		String hex = bigInteger.toString(16);

		hex = toUpper ? hex.toUpperCase() : hex;
		return hex;
	}
	
	
}
