/*
 * Encrypts and decrypts by running rounds over arrays of 32-bit words. The string methods take hex
 * text for the key and the ciphertext, and convert through ByteFormat. The byte methods pack bytes
 * little-endian into ints, run the rounds in place, and unpack the result. Before encryption the
 * plaintext length is appended as an extra word, and decryption reads that word back to trim the
 * padding.
 */
package com.renravia.cameralive.service.model.server.base;

import java.io.UnsupportedEncodingException;

/**
 * 数据加密与解密类 XXTea
 */
public class XXTea {

	/** 加密字符串数据 */
	public static String encrypt(String data, String charset, String secretKey) throws Exception {
		// Any null argument gives null instead of an exception; an unknown charset makes getBytes
		// throw, and that propagates.
		if (data == null || charset == null || secretKey == null)
			return null;
		byte[] encryptBytes = null;
		encryptBytes = XXTea.encrypt(data.getBytes(charset), ByteFormat.hexStringToBytes(secretKey));
		// The ciphertext comes back as hex text, the form that decrypt(String, ...) expects for
		// its data.
		return ByteFormat.bytesToHexString(encryptBytes);
	}

	/** 解密字符串数据 */
	public static String decrypt(String data, String charset, String secretKey) {
		if (data == null || charset == null || secretKey == null)
			return null;
		try {
			return new String(XXTea.decrypt(ByteFormat.hexStringToBytes(data), ByteFormat.hexStringToBytes(secretKey)),
					charset);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/** 加密字节数据 */
	public static byte[] encrypt(byte[] data, byte[] secretKey) {
		// Null or empty data and a null key give null, so a ciphertext is never empty.
		if (data == null || data.length == 0)
			return null;
		if (secretKey == null)
			return null;
		// Example: 5 bytes pack into 2 words plus a length word, 3 in all, and come out as 12
		// ciphertext bytes with no trimming.
		return XXTea.intsToBytes(XXTea.encryptWords(XXTea.bytesToInts(data, true), XXTea.bytesToInts(secretKey, false)),
				false);
	}

	/** 解密字节数据 */
	public static byte[] decrypt(byte[] data, byte[] secretKey) {
		if (data == null || data.length == 0)
			return null;
		if (secretKey == null)
			return null;
		// This mirrors encrypt: 12 ciphertext bytes become 3 words, and after decryption the last
		// word, 5, cuts the output back to 5 bytes.
		return XXTea.intsToBytes(XXTea.decryptWords(XXTea.bytesToInts(data, false), XXTea.bytesToInts(secretKey, false)),
				true);
	}

	/** 加密整数组数据 */
	private static int[] encryptWords(int[] source, int[] secretKey) {
		int n = source.length - 1;
		// Fewer than two words are left unchanged, but encrypt's length word gives even 1 byte 2
		// words, so that input is still encrypted.
		if (n < 1)
			return source;
		// A shorter key is padded with zero words; (p&3)^e only reaches indices 0 to 3, so words
		// past the fourth are never used.
		if (secretKey.length < 4) {
			int key[] = new int[4];
			System.arraycopy(secretKey, 0, key, 0, secretKey.length);
			secretKey = key;
		}
		int z = source[n], y = source[0], sum = 0, e;
		int DELTA = 0x9e3779b9;
		// The round count falls as the input grows: 2 words give 32 rounds, and 3 words give
		// 6+52/3 = 23.
		int q = 6 + 52 / (n + 1);
		while (q-- > 0) {
			sum = sum + DELTA;
			e = (sum >>> 2) & 3;
			int p;
			for (p = 0; p < n; p++) {
				y = source[p + 1];
				// Each word is mixed with z, the word just updated, and y, the next word not yet
				// updated, and is written back into source in place.
				z = source[p] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
						+ (secretKey[p & 3 ^ e] ^ z);
			}
			y = source[0];
			// The last word wraps around, using the already updated source[0] as its neighbour,
			// with p now equal to n.
			z = source[n] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
					+ (secretKey[p & 3 ^ e] ^ z);
		}
		return source;
	}

	/** 解密整数组数据 */
	private static int[] decryptWords(int[] source, int[] secretKey) {
		int n = source.length - 1;
		if (n < 1)
			return source;
		if (secretKey.length < 4) {
			int key[] = new int[4];
			System.arraycopy(secretKey, 0, key, 0, secretKey.length);
			secretKey = key;
		}
		int z = source[n], y = source[0], sum, e;
		int DELTA = 0x9e3779b9;
		// sum starts at rounds times DELTA, wrapping like encryption's running total, and falls by
		// DELTA each round until it reaches zero. This runs the same number of rounds in reverse
		// order.
		sum = (6 + 52 / (n + 1)) * DELTA;
		while (sum != 0) {
			e = (sum >>> 2) & 3;
			int p;
			// The words are walked from last to first, so each encryption step is undone in the
			// opposite order.
			for (p = n; p > 0; p--) {
				z = source[p - 1];
				y = source[p] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
						+ (secretKey[p & 3 ^ e] ^ z);
			}
			z = source[n];
			y = source[0] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
					+ (secretKey[p & 3 ^ e] ^ z);
			sum = sum - DELTA;
		}
		return source;
	}

	/** 字节数据转换成整数组数据 */
	private static int[] bytesToInts(byte[] data, boolean includeLength) {
		// The word count is the byte count divided by 4, rounded up: 5 bytes give 2 words.
		int n = (((data.length & 3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1));
		int result[];
		if (includeLength) {
			result = new int[n + 1];
			result[n] = data.length;
		} else {
			result = new int[n];
		}
		n = data.length;
		for (int i = 0; i < n; i++) {
			// Byte i goes into word i/4 at bit offset 8*(i%4); the 0xff mask stops a negative byte
			// from sign-extending over the other bytes.
			result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	/** 整数组数据转换成字节数据 */
	private static byte[] intsToBytes(int[] data, boolean includeLength) {
		int n = data.length << 2;
		if (includeLength) {
			int m = data[data.length - 1];
			// The stored length must lie between 1 and the total byte capacity, which counts the
			// length word itself; a bad key or bad data usually fails here and gives null.
			if (m > n || m <= 0) {
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
		}
		return result;
	}

}
