/*
 * Serializable, read-only entry with icon, name and URL strings; the class assigns none of them
 * itself.
 */
package com.bean;

import java.io.Serializable;

public class NewsPaperBo implements Serializable {
	private static final long serialVersionUID = 2778097497237765369L;
	private String icon;
	private String name;
	private String url;

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
