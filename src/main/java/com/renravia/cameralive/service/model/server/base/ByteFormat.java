/*
 * Converts between byte arrays and lowercase hex, two characters per byte. Both directions return
 * null for null input.
 */
package com.renravia.cameralive.service.model.server.base;

/** 字节数据与十六进制字符串转换 */
public class ByteFormat {

	/** 字节数据转换成十六进制字符串 */
	public static String bytesToHexString(byte[] data) {
		if (data == null)
			return null;
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The mask after the shift drops sign bits, so byte -1 gives "f" then "f".
			builder.append(Character.forDigit((b >> 4) & 0xf, 16));
			builder.append(Character.forDigit(b & 0xf, 16));
		}
		return builder.toString();
	}

	/** 十六进制字符串转换成字节数据 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null)
			return null;
		// An odd trailing character is ignored: "abc" yields one byte.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) << 4) | Character.digit(hex.charAt(i * 2 + 1), 16));
		}
		return result;
	}
}
