/*
 * Shows a grid of favourites whose data are string keys, each resolved to a display name from two
 * lookup lists. Region keys are the identify value plus "q", and street keys are the id plus "j".
 * Each cell's delete button passes its key to the OnItemDeleteListener; the adapter itself does
 * not remove the key.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bean.RegionBo;
import com.bean.StreetBo;
import com.gmedia.dayooapp.R;

import java.util.List;

/**
 * 收藏的街道GridView
 */

public class CollectStreetGridAdapter extends BaseDataAdapter<String> {
    public interface OnItemDeleteListener {
        void onDelete(String s);
    }

    private OnItemDeleteListener deleteListener;
    private List<RegionBo> regions;
    private List<StreetBo>streets;

    public CollectStreetGridAdapter(Context context, List<RegionBo> regions, List<StreetBo> streets, OnItemDeleteListener deleteListener) {
        super(context);
        this.deleteListener=deleteListener;
        this.regions=regions;
        this.streets=streets;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_collect_street_grid, null);
            holder = new ViewHolder();
            holder.deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
            holder.streetName = (TextView) view.findViewById(R.id.tv_street);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Reattached on every bind, so a recycled cell reports the key for its current position,
        // not the one it was created for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteItem(data.get(position));
            }
        });

        // Cleared first so a recycled cell shows no stale name when its key matches neither list.
        // Example: key "12q" matches the region whose identify is 12, and "12j" matches the street
        // with id 12.
        holder.streetName.setText("");
        for (int i=0;i<regions.size();i++){
            if((regions.get(i).getIdentify()+"q").equals(data.get(position))){
                holder.streetName.setText(regions.get(i).getDisplayName());
            }
        }

        // Streets are checked after regions, so if both produce the same key the street name wins;
        // within each loop, a later match overwrites an earlier one.
        for (int i=0;i<streets.size();i++){
            if((streets.get(i).getId()+"j").equals(data.get(position))){
                holder.streetName.setText(streets.get(i).getName());
            }
        }

        return view;
    }

    private void deleteItem(String s) {
        deleteListener.onDelete(s);
    }

    class ViewHolder {
        ImageButton deleteButton;
        TextView streetName;
    }


}
