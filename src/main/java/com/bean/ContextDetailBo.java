/*
 * Serializable detail record with getters only; on a fresh instance count and collectStaus are 0,
 * url is null and rW is false.
 */
package com.bean;

import java.io.Serializable;

public class ContextDetailBo implements Serializable {
	private static final long serialVersionUID = -4295500321478930739L;
	private int count;	//评论数
	private String url;	//详情页地址
	private boolean rW;	//是否富文本页
	private int collectStaus;	//收藏状态，1为已收藏

	public int getCount() {
		return count;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRW() {
		return rW;
	}

	public int getCollectStaus() {
		return collectStaus;
	}
}
