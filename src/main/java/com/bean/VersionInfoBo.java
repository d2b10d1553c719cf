/*
 * Serializable app configuration: the newest Android version and its download details, a
 * forced-update flag, display style switches and extra settings as lists of string maps.
 */
package com.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class VersionInfoBo implements Serializable{
	/**
	 * These four fields are public as well as having getters and setters, so callers may bypass
	 * the accessors.
	 */
	public String app_des; //最新版本描述
	public int app_android_version; //最新android版本versionCode
	public String app_android_url;   //安卓下载地址
	public boolean app_focusUpdate;//强制更新
	/**
	 * The private int settings read 0 until their setters run.
	 */
	private int style_index_set;
	/**
	 * A String, so it is null until set.
	 */
	private String style_index_banner;
	private int style_gray_set; //是否切换灰色模式
	/**
	 * Each entry is a map of string keys to string values; the class neither checks the keys nor
	 * copies the list.
	 */
	public List<Map<String, String>> app_setting_extra;
	public List<Map<String, String>> app_usercenter_extra;
	/**
	 * Flags stored as ints rather than booleans; the class gives no meaning to values other than
	 * what callers assign.
	 */
	private int app_disable_search; //关闭搜索
	private int app_disable_kw_rec; //关闭智能推荐
	/**
	 * Read and written only through the accessor pair below.
	 */
	private int app_disable_gbhentry;
	/**
	 * Public like the other list fields and returned as the same reference.
	 */
	public List<Map<String,String>> app_zjshop_setting;

	public String getApp_android_url() {
		return app_android_url;
	}
	public void setApp_android_url(String app_android_url) {
		this.app_android_url = app_android_url;
	}
	public String getApp_des() {
		return app_des;
	}
	public void setApp_des(String app_des) {
		this.app_des = app_des;
	}
	public int getApp_android_version() {
		return app_android_version;
	}
	public void setApp_android_version(int app_android_version) {
		this.app_android_version = app_android_version;
	}
	/**
	 * The getter uses the "is" prefix because the field is a boolean; it reads false until set.
	 */
	public boolean isApp_focusUpdate() {
		return app_focusUpdate;
	}
	public void setApp_focusUpdate(boolean app_focusUpdate) {
		this.app_focusUpdate = app_focusUpdate;
	}
	
	public List<Map<String, String>> getApp_setting_extra() {
		return app_setting_extra;
	}
	public void setApp_setting_extra(List<Map<String, String>> app_setting_extra) {
		this.app_setting_extra = app_setting_extra;
	}
	
	public List<Map<String, String>> getApp_usercenter_extra() {
		return app_usercenter_extra;
	}
	/**
	 * Replaces the whole list reference; nothing merges it with earlier entries.
	 */
	public void setApp_usercenter_extra(List<Map<String, String>> app_usercenter_extra) {
		this.app_usercenter_extra = app_usercenter_extra;
	}
	
	public List<Map<String, String>> getApp_zjshop_setting() {
		return app_zjshop_setting;
	}
	public void setApp_zjshop_setting(List<Map<String, String>> app_zjshop_setting) {
		this.app_zjshop_setting = app_zjshop_setting;
	}
	public int getApp_disable_kw_rec() {
		return app_disable_kw_rec;
	}
	public void setApp_disable_kw_rec(int app_disable_kw_rec) {
		this.app_disable_kw_rec = app_disable_kw_rec;
	}
	public int getApp_disable_search() {
		return app_disable_search;
	}
	/**
	 * Any int is stored; no range is enforced.
	 */
	public void setApp_disable_search(int app_disable_search) {
		this.app_disable_search = app_disable_search;
	}
	public int getApp_disable_gbhentry() {
		return app_disable_gbhentry;
	}
	public void setApp_disable_gbhentry(int app_disable_gbhentry) {
		this.app_disable_gbhentry = app_disable_gbhentry;
	}
	
	public int getStyle_index_set() {
		return style_index_set;
	}
	public void setStyle_index_set(int style_index_set) {
		this.style_index_set = style_index_set;
	}
	public String getStyle_index_banner() {
		return style_index_banner;
	}
	public void setStyle_index_banner(String style_index_banner) {
		this.style_index_banner = style_index_banner;
	}
	/**
	 * Returns 0 when never set.
	 */
	public int getStyle_gray_set() {
		return style_gray_set;
	}
	public void setStyle_gray_set(int style_gray_set) {
		this.style_gray_set = style_gray_set;
	}


	
	
	
}
