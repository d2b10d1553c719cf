/*
 * Serializable id and name pair set once through the constructor, with no setters and no
 * no-argument constructor.
 */
package com.bean;

import java.io.Serializable;

public class RegionChannelBo implements Serializable {
	private static final long serialVersionUID = -3582963055023465716L;
	private String id;
	private String name;

	public RegionChannelBo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
