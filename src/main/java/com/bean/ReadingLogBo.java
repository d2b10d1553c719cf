/*
 * Serializable reading-log entry carrying article fields like those of NewsBo, plus a reading
 * time, a collect time and a checked flag. Every field except userId has a setter, so userId can
 * only be read. Unlike NewsBo, type here is a String, so an int type has to be converted when
 * copying across.
 */
package com.bean;

import java.io.Serializable;

public class ReadingLogBo implements Serializable {
	private static final long serialVersionUID = 2999123686710634085L;
	private String id;
	private String title;
	private String subTitle;
	private String brief;
	private String keyword;
	private String url;
	private String type;
	private String userId;
	private boolean adv;
	private boolean rW;
	/**
	 * readingTime is a ready-to-show String while collectTime is a number, so the two times need
	 * different handling; ReadRecordListAdapter puts readingTime on screen unchanged.
	 */
	private String readingTime;	//阅读时间
	private long collectTime;	//收藏时间
	/**
	 * Starts false, so each entry begins unselected until setChecked is called.
	 */
	private boolean checked;	//编辑时是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isAdv() {
		return adv;
	}

	public void setAdv(boolean adv) {
		this.adv = adv;
	}

	public boolean isRW() {
		return rW;
	}

	public void setRW(boolean rW) {
		this.rW = rW;
	}

	public String getReadingTime() {
		return readingTime;
	}

	public void setReadingTime(String readingTime) {
		this.readingTime = readingTime;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
