/*
 * Serializable holder of a cover image, a second cover, a link and a mall flag, exposed through
 * getters only; nothing in the class assigns these fields.
 */
package com.bean;

import java.io.Serializable;

public class AdvBo implements Serializable {
	private static final long serialVersionUID = 1615659596466767352L;
	private String cover;	//封面
	private String cover_3;	//启动页封面
	private String link;	//跳转链接
	private boolean mall;	//是否商城广告

	public String getCover() {
		return cover;
	}

	public String getCover_3() {
		return cover_3;
	}

	public String getLink() {
		return link;
	}

	public boolean getMall() {
		return mall;
	}
}
