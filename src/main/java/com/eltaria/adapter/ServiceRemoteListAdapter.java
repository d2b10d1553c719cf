/*
 * Fills a list where each row shows up to two service links, each with a round logo and a name,
 * and opens a tapped link in SZBWebViewActivity. Each element of the inherited data list is one
 * row holding one or two WebsiteLinkDetailBo entries. getView binds them, and the click listeners
 * of both slots route through openItemUrl.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaria.activity.SZBWebViewActivity;
import com.eltaria.view.CircleImageView;
import com.gmedia.dayooapp.R;

import java.util.List;

import com.bean.WebsiteLinkDetailBo;

public class ServiceRemoteListAdapter extends BaseDataAdapter<List<WebsiteLinkDetailBo>> {


    public ServiceRemoteListAdapter(Context pContext) {
        super(pContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and a reused convertView keeps its old contents, so every view below
        // is rebound on each call.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_service_list, null);
        }
        CircleImageView ivFirst = (CircleImageView) convertView.findViewById(R.id.iv_first);
        CircleImageView ivSecond = (CircleImageView) convertView.findViewById(R.id.iv_second);

        TextView tvFirst = (TextView) convertView.findViewById(R.id.tv_first);
        TextView tvSecond = (TextView) convertView.findViewById(R.id.tv_second);

        LinearLayout layoutItemSecond = (LinearLayout) convertView.findViewById(R.id.layout_item_second);
        LinearLayout layoutItemFirst = (LinearLayout) convertView.findViewById(R.id.layout_item_first);

        //显示第一个
        imageLoader.displayImage(data.get(position).get(0).getLogoImageUrl(), ivFirst);
        // The first entry is read without a size check, so each row list must hold at least one
        // entry.
        tvFirst.setText(data.get(position).get(0).getName());
        layoutItemFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final position, so a tap reads this row's data as it
                // stands at click time.
                openItemUrl(position, 0);
            }
        });
        //显示第二个
        if (data.get(position).size() == 2) {
            layoutItemSecond.setVisibility(View.VISIBLE);
            imageLoader.displayImage(data.get(position).get(1).getLogoImageUrl(), ivSecond);
            tvSecond.setText(data.get(position).get(1).getName());
            layoutItemSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItemUrl(position, 1);
                }
            });
        } else {
            layoutItemSecond.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Does nothing when the URL is null or empty; otherwise starts the web view with the URL and
     * canGoBack set to false.
     */
    final void openItemUrl(int position, int index) {
        if (!TextUtils.isEmpty(data.get(position).get(index).getUrl())) {
            Intent intent = new Intent(context, SZBWebViewActivity.class);
            intent.putExtra("url", data.get(position)
                    .get(index).getUrl());
            intent.putExtra("canGoBack", false);
            context.startActivity(intent);
        }
    }
}
