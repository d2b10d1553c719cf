/*
 * Serializable comment record with id, user, avatar, text, time, an owning id, a top flag and an
 * optional parent comment of the same type.
 */
package com.bean;

import java.io.Serializable;

public class LiveCommentBo implements Serializable{
	private static final long serialVersionUID = -6454883343274789785L;
	private String ucId;
	private String ucUser;
	private String ucHeadImage;
	private String ucContent;
	/**
	 * Wrapper types, so both stay null until set and unboxing them to long would throw
	 * NullPointerException.
	 */
	private Long   ucCreatetime;
	private Long lmId;
	/**
	 * A primitive int that reads 0 until set; the class gives no other values a meaning.
	 */
	private int ucIsTop;
	
	/**
	 * Points to another LiveCommentBo, so comments form a chain up to a comment whose parent is
	 * null, and serialization writes the whole chain.
	 */
	private LiveCommentBo parentComment;
	public String getUcId() {
		return ucId;
	}
	public void setUcId(String ucId) {
		this.ucId = ucId;
	}
	public String getUcUser() {
		return ucUser;
	}
	public void setUcUser(String ucUser) {
		this.ucUser = ucUser;
	}
	public String getUcHeadImage() {
		return ucHeadImage;
	}
	public void setUcHeadImage(String ucHeadImage) {
		this.ucHeadImage = ucHeadImage;
	}

	
	public Long getUcCreatetime() {
		return ucCreatetime;
	}
	public void setUcCreatetime(Long ucCreatetime) {
		this.ucCreatetime = ucCreatetime;
	}
	public Long getLmId() {
		return lmId;
	}
	public void setLmId(Long lmId) {
		this.lmId = lmId;
	}
	public String getUcContent() {
		return ucContent;
	}
	public void setUcContent(String ucContent) {
		this.ucContent = ucContent;
	}
	public int getUcIsTop() {
		return ucIsTop;
	}
	public void setUcIsTop(int ucIsTop) {
		this.ucIsTop = ucIsTop;
	}
	public LiveCommentBo getParentComment() {
		return parentComment;
	}
	public void setParentComment(LiveCommentBo parentComment) {
		this.parentComment = parentComment;
	}
}
