/*
 * Serializable, read-only holder for one channel's id, name, type code, outer link and fixed flag;
 * the class itself never assigns any of these fields.
 */
package com.bean;

import java.io.Serializable;

public class ChannelBo implements Serializable {
	private static final long serialVersionUID = 2132119618617863593L;
	private String id;
	private String name;	//频道名称
	private int channelType;	//1外链 3直播 4广报号
	private String outLink;	//外链地址
	private boolean top;	//是否固定频道

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getChannelType() {
		return channelType;
	}

	public String getOutLink() {
		return outLink;
	}

	public boolean getTop() {
		return top;
	}
}
