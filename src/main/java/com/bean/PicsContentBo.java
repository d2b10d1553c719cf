/*
 * Serializable picture entry pairing an image URL with its caption; NewsBo keeps a list of these
 * as its gallery.
 */
package com.bean;

import java.io.Serializable;

public class PicsContentBo implements Serializable {
	private static final long serialVersionUID = 3916039171927987664L;
	private String fileUrl;	//图片地址
	private String memo;	//说明

	public String getFileUrl() {
		return fileUrl;
	}

	public String getMemo() {
		return memo;
	}
}
