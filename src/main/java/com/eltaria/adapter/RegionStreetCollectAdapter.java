/*
 * Lists region and street names for a picker, with one row highlighted. Each data entry is an id
 * string whose last letter says where to find the name: "q" means a region identify and "j" means
 * a street id. Calling setSelectedIndex moves the highlight and redraws the list.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bean.RegionBo;
import com.bean.StreetBo;
import com.gmedia.dayooapp.R;

import java.util.List;

/**
 * 功    能：“+”号中的  地区 及 街道列表
 */
public class RegionStreetCollectAdapter extends BaseDataAdapter<String> {

    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    private int selectedIndex = -1;

    private List<RegionBo> regions;

    private List<StreetBo> streets;

    public RegionStreetCollectAdapter(Context context) {
        super(context);
    }

    public RegionStreetCollectAdapter(Context context, List<RegionBo> regions, List<StreetBo> streets) {
        super(context);
        this.regions = regions;
        this.streets = streets;
    }

    public RegionStreetCollectAdapter(Context context, List<RegionBo> regions, List<StreetBo> streets, int selectedIndex) {
        super(context);
        this.selectedIndex = selectedIndex;
        this.regions = regions;
        this.streets = streets;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every call and convertView is ignored, so rows are never
        // recycled.
        View view = View.inflate(context, R.layout.item_region_street_collect_list, null);

        View view_bg = view.findViewById(R.id.view_bg);
        TextView tv_street = (TextView) view.findViewById(R.id.tv_street);

        // The selected row gets yellow text and a visible background; every other row has white
        // text and a hidden background that still takes up space.
        if (position != selectedIndex) {
            tv_street.setTextColor(Color.WHITE);
            view_bg.setVisibility(View.INVISIBLE);
        } else {
            tv_street.setTextColor(Color.parseColor("#FFE348"));
            view_bg.setVisibility(View.VISIBLE);
        }

        // 以 "q" 结尾为地区，否则（"j" 结尾）为街道
        String id = data.get(position);
        // For example, "5q" matches the region whose identify is "5", and "12j" matches the street
        // with id 12; the loops do not stop at a match, so the last match wins, and with no match
        // the layout's default text stays.
        if (id.endsWith("q")) {
            for (int i = 0; i < regions.size(); i++) {
                String identify = regions.get(i).getIdentify();
                if ((identify + "q").equals(id)) {
                    tv_street.setText(regions.get(i).getName());
                }
            }
        } else {
            for (int i = 0; i < streets.size(); i++) {
                String identify = String.valueOf(streets.get(i).getId());
                if ((identify + "j").equals(id)) {
                    tv_street.setText(streets.get(i).getName());
                }
            }

        }
        return view;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

}
