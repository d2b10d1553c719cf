/*
 * Mutable, Serializable link entry with name, URL, logo URL and a header flag. setHeaderItem lets
 * the same type stand for a section title row inside a flat list of links, so one adapter list can
 * mix titles and links.
 */
package com.bean;

import java.io.Serializable;

public class WebsiteLinkDetailBo implements Serializable {
	private static final long serialVersionUID = 532362323211357547L;
	private String name;
	private String url;
	private String logoImageUrl;
	private boolean headerItem;	//是否为栏目标题行

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogoImageUrl() {
		return logoImageUrl;
	}

	public void setLogoImageUrl(String logoImageUrl) {
		this.logoImageUrl = logoImageUrl;
	}

	public boolean isHeaderItem() {
		return headerItem;
	}

	public void setHeaderItem(boolean headerItem) {
		this.headerItem = headerItem;
	}
}
