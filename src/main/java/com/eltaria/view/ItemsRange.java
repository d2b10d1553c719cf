package com.eltaria.view;

/**
 * Range of wheel items: count items starting at first.
 */
public class ItemsRange {
	private int first;
	private int count;

	public ItemsRange(int first, int count) {
		this.first = first;
		this.count = count;
	}

	public boolean contains(int index) {
		return index >= first && index < first + count;
	}
}
