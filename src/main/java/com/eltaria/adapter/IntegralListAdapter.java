/*
 * List adapter over four parallel arrays, icon resources, titles, point values and daily limits;
 * the count comes from titles, so each other array must hold at least as many entries. Each bind
 * writes all four views, so recycled rows carry nothing over; a point value "5" and a limit "3"
 * show as "+5积分" and "每日3次".
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gmedia.dayooapp.R;

/**
 * Ways to earn points: icon, action, points per time and daily limit; the arrays are parallel.
 */
public class IntegralListAdapter extends BaseAdapter {
	private Context context;
	private int[] icons;
	private String[] titles;
	private String[] pointValues;
	private String[] limits;

	public IntegralListAdapter(Context context, int[] icons, String[] titles, String[] pointValues, String[] limits) {
		this.context = context;
		this.icons = icons;
		this.titles = titles;
		this.pointValues = pointValues;
		this.limits = limits;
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
		// Shares item_integral with IntegralDetailLlistAdapter, which puts its count and points in
		// the same two text views.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_integral, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.text_title)).setText(titles[position]);
		((TextView) convertView.findViewById(R.id.text_integral)).setText("+" + pointValues[position] + "积分");
		((TextView) convertView.findViewById(R.id.text_count)).setText("每日" + limits[position] + "次");
		return convertView;
	}
}
