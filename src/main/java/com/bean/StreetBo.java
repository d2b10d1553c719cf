/*
 * Serializable, read-only id and name pair with no constructor or setters of its own.
 */
package com.bean;

import java.io.Serializable;

public class StreetBo implements Serializable {
	private static final long serialVersionUID = 156160018289834356L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
