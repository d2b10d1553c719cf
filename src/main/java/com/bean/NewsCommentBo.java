/*
 * Serializable comment record whose fields are public and read or written directly, with no
 * accessors.
 */
package com.bean;

import java.io.Serializable;

public class NewsCommentBo implements Serializable{
	private static final long serialVersionUID = 558025671244549227L;
	public int status;
	public String title;
	public long crtTime;
	public String comment;
	public String writerIcon;
	public String writer;

}
