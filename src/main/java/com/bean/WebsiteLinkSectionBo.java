/*
 * Serializable section holding a name and its list of WebsiteLinkDetailBo entries; getData returns
 * the list itself, not a copy, and it is null until assigned.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

public class WebsiteLinkSectionBo implements Serializable {
	private static final long serialVersionUID = -397166456149109409L;
	private String name;	//栏目名称
	private List<WebsiteLinkDetailBo> data;	//栏目下的链接

	public String getName() {
		return name;
	}

	public List<WebsiteLinkDetailBo> getData() {
		return data;
	}
}
