/*
 * Extends NewsBo with a single GbhResBo author detail.
 */
package com.bean;

import java.io.Serializable;

public class GbhNewsBo extends NewsBo implements Serializable{

	private static final long serialVersionUID = 4244623986749311909L;
	/**
	 * Serializing this object also serializes this reference, so GbhResBo must be serializable
	 * when it is non-null.
	 */
	private GbhResBo authorDetail;

	public GbhResBo getAuthorDetail() {
		return authorDetail;
	}

	public void setAuthorDetail(GbhResBo authorDetail) {
		this.authorDetail = authorDetail;
	}
}
