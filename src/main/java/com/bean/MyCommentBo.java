/*
 * Serializable record of a comment made by a user, with ids, comment text, a title and a creation
 * time.
 */
package com.bean;

import java.io.Serializable;

public class MyCommentBo implements Serializable{
	private static final long serialVersionUID = 2548067495621548234L;
	/**
	 * Primitive ints, so id and userID both read 0 when unset.
	 */
	private int id;
	private int userID;
	/**
	 * A String, unlike the int id fields.
	 */
	private String cntxId;
	private String comment;
	private String ctxTitle;
	/**
	 * A Long wrapper that stays null until setCrtTime is called; unboxing it before then throws
	 * NullPointerException.
	 */
	private Long crtTime;
	
	public String getCntxId() {
		return cntxId;
	}
	public void setCntxId(String cntxId) {
		this.cntxId = cntxId;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Long getCrtTime() {
		return crtTime;
	}
	/**
	 * Stores the wrapper as given, so null is allowed.
	 */
	public void setCrtTime(Long crtTime) {
		this.crtTime = crtTime;
	}
	public String getCtxTitle() {
		return ctxTitle;
	}
	public void setCtxTitle(String ctxTitle) {
		this.ctxTitle = ctxTitle;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}	
}
