/*
 * Binds subscribed-feed news rows showing the publish date, title, an optional picture, and the
 * author's icon and name from the item's author details. The author name is a child-click target.
 * Titles of items stored in "readRecord" are drawn grey instead of near-black.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bean.GbhNewsBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltaria.base.BaseRecyclerAdapter;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.OtherUtils;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.util.Date;

public class GBAccountMyRssAdapter extends BaseRecyclerAdapter<GbhNewsBo> {

    public GBAccountMyRssAdapter() {
        super(R.layout.item_gbh_myrss_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, GbhNewsBo gbhNewsBo) {
        bindNewsItem(holder, gbhNewsBo);
    }

    protected void bindNewsItem(BaseViewHolder holder, GbhNewsBo obj) {
        // getPubTime is treated as epoch milliseconds and shown as yyyy-MM-dd. The picture view is
        // visible only when the image string is non-empty.
        holder.setText(R.id.gbh_res_public_time_textView, OtherUtils.formatDate(new Date(obj.getPubTime()), "yyyy-MM-dd"))
                .setText(R.id.gbh_myrss_content_textView, obj.getTitle())
                .setGone(R.id.gbh_myrss_content_imageView, !TextUtils.isEmpty(obj.getImage()))
                .addOnClickListener(R.id.gbh_res_author_textView)
                .setTextColor(R.id.gbh_myrss_content_textView, getTitleColor(obj, mContext));

        // Without author details, the icon is cleared and the name emptied, so a recycled row
        // never keeps a previous author's icon or name.
        if (obj.getAuthorDetail() != null) {
            ImageLoaders.Companion.ofView(holder.getView(R.id.gbh_res_icon_imageView))
                    .loadString(NetUtils.toFullUrl(obj.getAuthorDetail().getResIcon()))
                    .into((ImageView) holder.getView(R.id.gbh_res_icon_imageView));

            holder.setText(R.id.gbh_res_author_textView, obj.getAuthorDetail().getResName());
        } else {
            ((ImageView) holder.getView(R.id.gbh_res_icon_imageView)).setImageDrawable(null);
            holder.setText(R.id.gbh_res_author_textView, "");
        }

        // Loads the picture even when its view is hidden.
        ImageLoaders.Companion.ofView(holder.getView(R.id.gbh_myrss_content_imageView))
                .loadString(NetUtils.toFullUrl(obj.getImage()))
                .into((ImageView) holder.getView(R.id.gbh_myrss_content_imageView));
    }

    private int getTitleColor(GbhNewsBo news, Context context){
        String id=news.getId();
        int color=0;
        // Prefixing an empty string turns a null id into the text "null" for the lookup.
        boolean isRead= UseUtil.isRecordSaved("readRecord",""+id,context);
        if(isRead){
            color= Color.parseColor("#7e7e7e");
        }else {
            color=Color.parseColor("#0D0D0D");
        }
        return color;
    }
}
