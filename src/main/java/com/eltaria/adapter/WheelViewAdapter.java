package com.eltaria.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Contract for supplying a wheel's items and its drop-down view. Implementations report data
 * changes through the registered DataSetObserver instances.
 */
public interface WheelViewAdapter {

	/**
	 * Gets count of items in wheel view
	 * @return number - count of item in wheel view
	 */
	public int getItemsCount();
	
	/**
	 * Gets view for given item in wheelview
	 * @param index - index of item that is being displayed in wheel view
	 * @param convertView - current view for updating
	 * @param parent - current parent
	 * @return view for given index
	 */
	public View getItem(int index,View convertView, ViewGroup parent);

	/**
	 * Gets view for dropDown
	 * @param convertView - current view for updating
	 * @param parent - current parent
	 * @return view for drop down
	 */	
	public View getDropDownView(View convertView,ViewGroup parent);
	

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered with this adapter.
	 * @param observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
