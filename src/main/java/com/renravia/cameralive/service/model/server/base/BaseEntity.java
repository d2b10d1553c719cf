/*
 * Converts entities to and from JSON with Gson, and passes the JSON text through XXTea when
 * EntityUtil.encryptFlag is 1. The key is EntityUtil.encryptSecretKey, whose bytes are turned into
 * hex text because XXTea's string methods take the key in that form. toJsonString and
 * fromJsonString are inverses only when both sides see the same flag and key.
 */
package com.renravia.cameralive.service.model.server.base;

import com.google.gson.Gson;

import java.io.Serializable;

/** 数据对象基类 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = -7854805428238879135L;

	/** 从json对象的加密字符串反序列化生成实体对象 */
	public BaseEntity fromJsonString(String jsonString) {
		if (EntityUtil.encryptFlag == 1) {
			jsonString = XXTea.decrypt(jsonString, "utf8",
					EntityUtil.bytesToHexString(EntityUtil.encryptSecretKey.getBytes()));
		}
		// Parses into the runtime class of this, so calling it on a subclass instance yields that
		// subclass; the receiver itself is not filled in, and a new object is returned.
		return new Gson().fromJson(jsonString, this.getClass());
	}

	/** 从json对象的加密字符串反序列化生成实体对象 */
	public static <T> T fromJsonString(String jsonString, Class<T> clazz) {
		if (EntityUtil.encryptFlag == 1) {
			jsonString = XXTea.decrypt(jsonString, "utf8",
					EntityUtil.bytesToHexString(EntityUtil.encryptSecretKey.getBytes()));
		}
		return new Gson().fromJson(jsonString, clazz);
	}

	/** 序列化成json对象的加密字符串 */
	public String toJsonString() {
		String jsonString = new Gson().toJson(this);
		try {
			if (EntityUtil.encryptFlag == 1) {
				jsonString = XXTea.encrypt(jsonString, "utf8",
						EntityUtil.bytesToHexString(EntityUtil.encryptSecretKey.getBytes()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An encryption failure is swallowed and turned into an empty string, so callers never
			// see the exception.
			jsonString = "";
		}
		return jsonString;
	}

	/** 序列化成返回json对象的js函数字符串 */
	public String toJsonJavaScritpFuncString(String functionName) {
		// Never encrypted, even when the flag is 1; for example, the name f gives "function
		// f(){return {...};}".
		return "function " + functionName + "(){return " + (new Gson().toJson(this).toString()) + ";}";
	}
}
