/*
 * Serializable record of four notice strings, each null until set.
 */
package com.bean;

import java.io.Serializable;

public class NoticeBo implements Serializable{
	private static final long serialVersionUID = 7739145034904080663L;
	private String noticeCode;
	private String noticeDes;
	private String noticeValue;
	/**
	 * Second value beside noticeValue; the class does not relate the two.
	 */
	private String noticeValue2;
	
	public String getNoticeCode() {
		return noticeCode;
	}
	public void setNoticeCode(String noticeCode) {
		this.noticeCode = noticeCode;
	}
	public String getNoticeDes() {
		return noticeDes;
	}
	public void setNoticeDes(String noticeDes) {
		this.noticeDes = noticeDes;
	}
	public String getNoticeValue() {
		return noticeValue;
	}
	public void setNoticeValue(String noticeValue) {
		this.noticeValue = noticeValue;
	}
	public String getNoticeValue2() {
		return noticeValue2;
	}
	public void setNoticeValue2(String noticeValue2) {
		this.noticeValue2 = noticeValue2;
	}
	
}
