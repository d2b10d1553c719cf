/*
 * Mutable holder for a Date plus all-day, recurring and type flags; its fields are read and
 * written only through plain getters and setters.
 */
package com.bean;

import java.util.Date;

public class DateBean {
	public static final int TYPE_INVALID = -1;
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ENABLED = 1;
	private Date date;
	private boolean allDay;
	/**
	 * Starts at TYPE_DEFAULT; setType stores any int without checking it against the three
	 * constants.
	 */
	private int type = TYPE_DEFAULT;
	private boolean recurring;
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public boolean isAllDay() {
		return allDay;
	}
	public void setAllDay(boolean isAllDay) {
		this.allDay = isAllDay;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isRecurring() {
		return recurring;
	}
	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}
		
}
