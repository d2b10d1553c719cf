/*
 * Mutable record of id, name, URL and a logo given as an int resource id rather than an image URL;
 * not Serializable, with a getter and setter for every field.
 */
package com.bean;

public class GovernmentCountBo {
	private int id;
	private String name;
	private String url;
	private int logo;	//图标资源id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public int getLogo() {
		return logo;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}
}
