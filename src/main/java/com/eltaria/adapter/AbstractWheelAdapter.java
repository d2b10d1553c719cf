/*
 * Keeps a lazily created list of DataSetObserver listeners and sends change or invalidation events
 * to each one in registration order. Subclasses call the protected notify methods after changing
 * their data, and nothing is sent until an observer registers.
 */
package com.eltaria.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract wheel adapter provides common functionality for adapters.
 */

public abstract class  AbstractWheelAdapter implements WheelViewAdapter{
	
	/**
	 * Stays null until the first registration. Duplicates are allowed, so an observer added twice
	 * is notified twice and needs two unregisters.
	 */
	private List<DataSetObserver> observers;
	
	@Override
	public View getDropDownView(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new LinkedList<>();
		}
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}
	
	/**
	 * 通知所有监听器，数据集已更改。
	 */
	protected void notifyDataSetChanged() {
		if(observers!=null){
			for (DataSetObserver observer : observers) {
				observer.onChanged();
			}	
		}
	}

	/**
	 * Notifies observers about invalidating data set.
	 */
	protected void notifyDataSetInvalidated() {
		if(observers!=null){
			for (DataSetObserver observer : observers) {
				observer.onInvalidated();
			}	
		}
	}

}
