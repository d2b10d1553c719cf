/*
 * Binds index-list news rows into the same row layout as the account list. It adds a horn icon for
 * voice items, a clickable header, and a source icon and name. These come from the author details
 * when present, and otherwise from the item's own resource fields. The title color marks voice
 * items blue and read items grey.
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
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.text.DecimalFormat;

public class GbhIndexListAdapter extends BaseRecyclerAdapter<GbhNewsBo> {
    /**
     * One formatter per adapter, reused for every row instead of being built on each call.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    public GbhIndexListAdapter(){
        super(R.layout.item_content_list_eltaria);
    }

    @Override
    protected void convert(BaseViewHolder holder, GbhNewsBo gbhNews) {
        bindNewsItem(holder, gbhNews);
    }

    protected void bindNewsItem(BaseViewHolder holder, GbhNewsBo news) {
        // getVoice serves directly as the visible flag, so the horn appears only for voice items.
        holder
                .setGone(R.id.img_pic, !TextUtils.isEmpty(news.getImage()))
                .setGone(R.id.iv_horn,news.getVoice())
                .setText(R.id.text_title, news.getTitle())
                .setText(R.id.read_times_textView, formatPageView(news))
                .setTextColor(R.id.text_title, getTitleColor(news,mContext))
                .addOnClickListener(R.id.layout_eltaria);

        // Both branches set the icon and the name, so a recycled row always shows the current
        // item's source.
        if (news.getAuthorDetail() != null) {
            //显示自媒体图标
            ImageLoaders.Companion.ofView(holder.getView(R.id.iv_eltaria_image))
                    .loadString(NetUtils.toFullUrl(news.getAuthorDetail().getResIcon()))
                    .into((ImageView) holder.getView(R.id.iv_eltaria_image));

            holder.setText(R.id.tv_eltaria_name, news.getAuthorDetail().getResName());
        } else {
            //显示发布者图标
            ImageLoaders.Companion.ofView(holder.getView(R.id.iv_eltaria_image))
                    .loadString(NetUtils.toFullUrl(news.getResourceIcon()))
                    .into((ImageView) holder.getView(R.id.iv_eltaria_image));

            holder.setText(R.id.tv_eltaria_name, news.getResourceName());
        }

        ImageLoaders.Companion.ofView(holder.getView(R.id.img_pic))
                .loadString(NetUtils.toFullUrl(news.getImage()))
                .into((ImageView) holder.getView(R.id.img_pic));
    }

    private String formatPageView(final GbhNewsBo newsBo){
        int readNum = newsBo.getPageView();
        String readNumStr = "";
        // Example: 25000 becomes 2.5 followed by 万, while 9999 is printed as 9999.
        if (readNum > 9999) {
            readNumStr = decimalFormat.format(readNum / 10000f) + "万";
        } else {
            readNumStr = String.valueOf(readNum);
        }

        return readNumStr + "次浏览";
    }

    private int getTitleColor(GbhNewsBo news, Context context){
        int color=0;
        // Voice items are always blue, whether read or not; only other items check the
        // "readRecord" store for grey versus near-black.
        if(news.getVoice()){
            color= Color.parseColor("#2A80E0");
        }else {
            String id=news.getId();
            boolean isRead= UseUtil.isRecordSaved("readRecord",""+id,context);
            if(isRead){
                color= Color.parseColor("#7e7e7e");
            }else {
                color=Color.parseColor("#0D0D0D");
            }
        }
        return color;
    }
}
