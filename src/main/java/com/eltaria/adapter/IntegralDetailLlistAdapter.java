/*
 * List adapter over three parallel arrays, titles, counts and points, read at the same position;
 * the row count comes from titles alone, so the other two arrays must be at least as long. It
 * reuses the points item layout with the icon hidden and appends the units 次 and 积分 to each value.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gmedia.dayooapp.R;

/**
 * Points help: per action, how many times count and the points they give; parallel arrays.
 */
public class IntegralDetailLlistAdapter extends BaseAdapter {
	private Context context;
	private String[] titles;
	private String[] detailCounts;
	private String[] detailPoints;

	public IntegralDetailLlistAdapter(Context context, String[] titles, String[] detailCounts, String[] detailPoints) {
		this.context = context;
		this.titles = titles;
		this.detailCounts = detailCounts;
		this.detailPoints = detailPoints;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the parent applies no layout params from the item
			// root.
			convertView = View.inflate(context, R.layout.item_integral, null);
			// Hidden once at inflation; IntegralListAdapter shows the same icon view in the same
			// layout.
			convertView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.text_title)).setText(titles[position]);
		((TextView) convertView.findViewById(R.id.text_count)).setText(detailCounts[position] + "次");
		((TextView) convertView.findViewById(R.id.text_integral)).setText(detailPoints[position] + "积分");
		return convertView;
	}
}
