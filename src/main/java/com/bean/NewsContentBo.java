/*
 * Serializable wrapper holding one body text string, exposed by a getter only.
 */
package com.bean;

import java.io.Serializable;

public class NewsContentBo implements Serializable {
	private static final long serialVersionUID = 919655947664834616L;
	private String content;	//正文文字

	public String getContent() {
		return content;
	}
}
