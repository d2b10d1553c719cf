/*
 * Holds an image that comes either from a local path or from a URL, plus an optional Bitmap.
 * setSource picks which field to fill, and getPath reads them back in a fixed order.
 */
package com.bean;

import android.graphics.Bitmap;

public class FDAMeterialImageBo {
	private String localPath;
	private String url;
	private Bitmap bitmap;
	
	public FDAMeterialImageBo() {
	}
	
	/**
	 * Routes path through setSource, so path must not be null.
	 */
	public FDAMeterialImageBo(String path) {
		setSource(path);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	/**
	 * Prefers localPath over url and returns "" when both are null; an empty localPath still wins
	 * because only null is checked.
	 */
	public String getPath() {
		if (getLocalPath() != null) {
			return getLocalPath();
		} else if(getUrl() != null) {
			return getUrl();
		} else {
			return "";
		}
	}
	/**
	 * Any string beginning with "http", including "https", is stored as url and everything else as
	 * localPath; a null argument throws NullPointerException.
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
