/*
 * Grid adapter that turns a keyword list into single-line tag views built in code on a tag
 * background drawable. The list is held by reference and its size gives the item count, so it must
 * not be null and changes to it need notifyDataSetChanged.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gmedia.dayooapp.R;

import java.util.List;

/**
 * Keyword tags of a special topic, one tag per keyword, in list order.
 */
public class SpecialGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> keywords;

    public SpecialGridAdapter(Context context, List<String> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view can be cast to TextView because getView never returns anything else.
        TextView tagView = (TextView) convertView;
        if (tagView == null) {
            // 8dp on the sides and half of that on top and bottom; at density 3.0 that is 24 px
            // and 12 px, and integer halving drops an odd pixel, so 25 would give 12.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            tagView = new TextView(context);
            tagView.setBackgroundResource(R.drawable.shape_search_keyword_bg);
            tagView.setPadding(padding, padding / 2, padding, padding / 2);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagView.setSingleLine();
        }
        tagView.setText(keywords.get(position));
        return tagView;
    }
}
