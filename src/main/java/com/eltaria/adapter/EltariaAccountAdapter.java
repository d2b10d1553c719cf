/*
 * Binds NewsBo items into list rows showing a title, an optional picture and a formatted view
 * count. Titles of items found in the "readRecord" store are drawn grey, and the rest near-black.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bean.NewsBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltaria.base.BaseRecyclerAdapter;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.text.DecimalFormat;

public class EltariaAccountAdapter extends BaseRecyclerAdapter<NewsBo> {

    public EltariaAccountAdapter(){
        super(R.layout.item_content_list_eltaria);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsBo news) {
        bindNewsItem(holder,news);
    }

    /**
     * 绑定置新闻资源的内容
     */
    protected void bindNewsItem(BaseViewHolder holder, NewsBo news) {
        // setGone takes a visible flag. The top line and the account header are always hidden, and
        // the picture shows only when the image string is non-empty.
        holder
                .setGone(R.id.view_topline, false)
                .setGone(R.id.layout_eltaria, false)
                .setGone(R.id.img_pic, !TextUtils.isEmpty(news.getImage()))
                .setText(R.id.text_title, news.getTitle())
                .setText(R.id.read_times_textView, formatPageView(news))
                .setTextColor(R.id.text_title,getTitleColor(news,mContext));

        // The image path is expanded with NetUtils.toFullUrl, and it is loaded even when the
        // picture view is hidden.
        ImageLoaders.Companion.ofView(holder.getView(R.id.img_pic))
                .loadString(NetUtils.toFullUrl(news.getImage()))
                .into((ImageView) holder.getView(R.id.img_pic));
    }

    private int getTitleColor(NewsBo news, Context context){
        String id=news.getId();
        int color=0;
        // Prefixing an empty string turns a null id into the text "null" instead of failing.
        boolean isRead= UseUtil.isRecordSaved("readRecord",""+id,context);
        if(isRead){
            color= Color.parseColor("#7e7e7e");
        }else {
            color=Color.parseColor("#0D0D0D");
        }
        return color;
    }

    private String formatPageView(final NewsBo newsBo) {
        int pageView = newsBo.getPageView();

        String pageViewStr = "";

        // Counts above 9999 are shown in units of ten thousand with one decimal: 123456 becomes
        // 12.3 followed by 万, while 9999 prints as is.
        if (pageView > 9999) {
            pageViewStr = new DecimalFormat("##0.0").format(pageView / 10000f) + "万";
        } else {
            pageViewStr = String.valueOf(pageView);
        }

        return pageViewStr + "次浏览";
    }

}
