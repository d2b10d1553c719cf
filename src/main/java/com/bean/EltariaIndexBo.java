/*
 * Serializable holder for a source entry: text fields, a follow flag and a list of NewsBo items,
 * all reached through plain accessors.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

public class EltariaIndexBo implements Serializable{
	private static final long serialVersionUID = -8512942378510909653L;
	private String descr;			//摘要
	private String resIcon;			//logo
	private String resName;			//源名称
	/**
	 * A primitive boolean, so it reads false until setFollow is called.
	 */
	private boolean follow;			//是否关注
	/**
	 * No meaning for this string is set in this class; it is only stored and returned.
	 */
	private String meno;
	/**
	 * Java serialization of this object also writes this list, so the list and its NewsBo elements
	 * must themselves be serializable.
	 */
	private List<NewsBo> ctBeanList;
	
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getMeno() {
		return meno;
	}
	public void setMeno(String meno) {
		this.meno = meno;
	}
	public String getResIcon() {
		return resIcon;
	}
	public void setResIcon(String resIcon) {
		this.resIcon = resIcon;
	}
	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}
	public List<NewsBo> getCtBeanList() {
		return ctBeanList;
	}
	/**
	 * Stores the caller's list reference directly, so later changes to that list show up through
	 * getCtBeanList.
	 */
	public void setCtBeanList(List<NewsBo> ctBeanList) {
		this.ctBeanList = ctBeanList;
	}
	
	public boolean isFollow() {
		return follow;
	}
	public void setFollow(boolean follow) {
		this.follow = follow;
	}


}
