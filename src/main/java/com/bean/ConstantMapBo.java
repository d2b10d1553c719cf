/*
 * Serializable wrapper around a single name string that the class reads but never assigns.
 */
package com.bean;

import java.io.Serializable;

public class ConstantMapBo implements Serializable {
	private static final long serialVersionUID = 2191575365069103949L;
	private String name;	//常量值

	public String getName() {
		return name;
	}
}
