/*
 * Static, mutable encryption settings read elsewhere, plus a hex helper that delegates straight to
 * ByteFormat.
 */
package com.renravia.cameralive.service.model.server.base;

/** 数据加密设置 */
public class EntityUtil {
	/** 1: 请求与响应数据使用XXTea加密 */
	public static int encryptFlag = 0;
	/** 加密密钥 */
	public static String encryptSecretKey = "";

	public static String bytesToHexString(byte[] data) {
		return ByteFormat.bytesToHexString(data);
	}
}
