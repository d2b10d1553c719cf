/*
 * Serializable extension record for a region with id, note, field name, field value and link type.
 */
package com.bean;

import java.io.Serializable;

public class RegionExtFiled implements Serializable{
	
	private static final long serialVersionUID = 5976886387069104974L;

	private int id;
	private String meno;
	
	private String extField;
	private String extValue;
	
	/**
	 * Starts at -1 rather than 0, so an untouched instance can be told apart from one set to 0.
	 */
	private int linkType = -1;
	
	public String getExtField() {
		return extField;
	}
	public void setExtField(String extField) {
		this.extField = extField;
	}
	public String getExtValue() {
		return extValue;
	}
	public void setExtValue(String extValue) {
		this.extValue = extValue;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMeno() {
		return meno;
	}
	public void setMeno(String meno) {
		this.meno = meno;
	}
	
	/**
	 * Any int is accepted, including -1.
	 */
	public void setLinkType(int linkType){
		this.linkType = linkType;
	}
	
	public int getLinkType(){
		return linkType;
	}
	
}
