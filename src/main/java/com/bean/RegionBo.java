/*
 * Serializable region with an id, names, an identifier, an extension record and a list of streets.
 * Identity in equals and hashCode rests on the id alone.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;

public class RegionBo implements Serializable{
	private static final long serialVersionUID = 8829206796144770564L;
	private int id;
	private String name;
	/**
	 * Set only by the full constructor; getDisplayName does not read it.
	 */
	private String displayName;
	private String identify;
	private RegionExtFiled store;
	private List<StreetBo> ctBeanList;

	
	
	public RegionBo() {
		super();
	}

	/**
	 * Arguments are stored as given, including the list reference, with no null checks.
	 */
	public RegionBo(int id, String name, String displayName,
			List<StreetBo> ctBeanList, String identify,RegionExtFiled store) {
		super();
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.ctBeanList = ctBeanList;
		this.identify = identify;
		this.store = store;
	}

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

	public RegionExtFiled getStore() {
		return store;
	}

	public void setStore(RegionExtFiled store) {
		this.store = store;
	}

	public List<StreetBo> getCtBeanList() {
		return ctBeanList;
	}

	public void setCtBeanList(List<StreetBo> ctBeanList) {
		this.ctBeanList = ctBeanList;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	/**
	 * Derived from name alone: a name equal to "南沙区" yields "e南沙", and any other name, including
	 * null, is returned unchanged.
	 */
	public String getDisplayName() {
		if ("南沙区".equals(name)) {
			return "e南沙";
		}
		
		return name;
	}

	/**
	 * Returns id, so it matches equals: two regions with the same id always share a hash.
	 */
	@Override
	public int hashCode() {
		return this.getId();
	}

	/**
	 * Two regions with the same id are equal even when their names differ, so a HashSet keeps only
	 * one of them; a null or non-RegionBo argument gives false.
	 */
	@Override
	public boolean equals(Object o) {
	
		if(o instanceof RegionBo && ((RegionBo)o).getId() == getId()){
			return true;
		}else{
			return false;
		}
	}
	

	
	
}
