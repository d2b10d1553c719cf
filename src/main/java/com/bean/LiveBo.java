/*
 * Serializable, read-only description of one live event: texts, cover, play and share URLs, room
 * id, a status code, participant count, a sale count and a flag for hiding the count. The class
 * assigns nothing, so a fresh instance holds null strings, zero counts and false.
 */
package com.bean;

import java.io.Serializable;

public class LiveBo implements Serializable {
	private static final long serialVersionUID = -2310006635629486879L;
	private String id;
	private String title;
	private String brief;
	private String image;	//封面
	private String keyword;
	private String liveUrl;
	private String shareUrl;
	private String roomId;	//直播间ID
	private int status;	//0未开始 1直播中 2已结束
	private int pageView;	//参与人数
	private int sale;	//大于0时显示商品
	private boolean hidePageView;	//是否隐藏参与人数

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getBrief() {
		return brief;
	}

	public String getImage() {
		return image;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getRoomId() {
		return roomId;
	}

	public int getStatus() {
		return status;
	}

	public int getPageView() {
		return pageView;
	}

	public int getSale() {
		return sale;
	}

	public boolean isHidePageView() {
		return hidePageView;
	}
}
