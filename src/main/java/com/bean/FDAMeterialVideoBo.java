/*
 * Holds a video's title, cover Bitmap, enabled flag and a source that is either a local path or a
 * URL, with the same routing as the image holder.
 */
package com.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class FDAMeterialVideoBo {
	private String localPath;
	private String title;
	private String url;
	private Bitmap cover;
	/**
	 * A primitive boolean, so a new instance reads false until setEnabled(true) is called.
	 */
	private boolean enabled;
	private String tag;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Bitmap getCover() {
		return cover;
	}
	public void setCover(Bitmap cover) {
		this.cover = cover;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Uses TextUtils.isEmpty, so empty strings are skipped as well as nulls; when both are empty
	 * the result is localPath itself, which may be null or "".
	 */
	public String getPath() {
		if (!TextUtils.isEmpty(localPath)) {
			return localPath;
		} else if(!TextUtils.isEmpty(url)) {
			return url;
		} else {
			return localPath;
		}
	}
	/**
	 * A "http" prefix, which also covers "https", sends the value to url, and anything else goes
	 * to localPath; the other field keeps its earlier value.
	 */
	public void setSource(String fileSource) {
		if (fileSource.startsWith("http")) {
			setUrl(fileSource);
		} else {
			setLocalPath(fileSource);
		}
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
