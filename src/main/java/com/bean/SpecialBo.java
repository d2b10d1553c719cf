/*
 * Serializable topic holder with a topic string, a banner string, one main NewsBo and NewsBo lists
 * grouped under string keys.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SpecialBo implements Serializable{
	
	private static final long serialVersionUID = -2216264610577528763L;
	private String specials;		//关联专题
	private String banner;  		//专题海报
	/**
	 * Each key maps to its own list; the map reference is stored and returned as given, so callers
	 * share it.
	 */
	private Map<String, List<NewsBo>> bodyContexts;
	/**
	 * A single NewsBo separate from the lists in bodyContexts.
	 */
	private NewsBo mainContexts;
	
	public NewsBo getMainContexts() {
		return mainContexts;
	}
	public Map<String, List<NewsBo>> getBodyContexts() {
		return bodyContexts;
	}
	/**
	 * Stores the map without copying it, so later changes to the caller's map show up here.
	 */
	public void setBodyContexts(Map<String, List<NewsBo>> bodyContexts) {
		this.bodyContexts = bodyContexts;
	}
	public void setMainContexts(NewsBo mainContexts) {
		this.mainContexts = mainContexts;
	}
	public String getSpecials() {
		return specials;
	}
	public void setSpecials(String specials) {
		this.specials = specials;
	}
	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	
	
}
