/*
 * Serializable source record whose id, name, icon and summary are read-only, while the follow flag
 * has a setter and so is the only field that can change after loading.
 */
package com.bean;

import java.io.Serializable;

public class GbhResBo implements Serializable {
	private static final long serialVersionUID = 1001016421294103094L;
	private String id;
	private String resName;	//源名称
	private String resIcon;	//logo
	private String descr;	//摘要
	private boolean follow;	//是否关注

	public String getId() {
		return id;
	}

	public String getResName() {
		return resName;
	}

	public String getResIcon() {
		return resIcon;
	}

	public String getDescr() {
		return descr;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}
}
