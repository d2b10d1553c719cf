/*
 * Grid adapter that turns a string array into centered text cells, building each TextView in code
 * rather than from a layout. Item ids are the positions, and the array is held by reference, so
 * changes to it show only after notifyDataSetChanged.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gmedia.dayooapp.R;

/**
 * One grid cell per name (department or district), in array order.
 */
public class GovernmentMesCountGridAdapter extends BaseAdapter {
	private Context context;
	private String[] items;

	public GovernmentMesCountGridAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view can be cast to TextView because getView never returns anything else.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			// 10dp converted to pixels for the current density, so at density 2.0 each cell gets
			// 20 px top and bottom.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, padding, 0, padding);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			cell.setTextColor(ContextCompat.getColor(context, R.color.text_content_normal));
		}
		cell.setText(items[position]);
		return cell;
	}
}
