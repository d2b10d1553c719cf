/*
 * Binds subscribable resource entries into rows with a name, description, icon and subscribe
 * button. The button's click is registered as a child click, so the click handler set on the
 * adapter decides what following does.
 */
package com.eltaria.adapter;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bean.GbhResBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltaria.base.BaseRecyclerAdapter;
import com.eltaria.utils.NetUtils;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

public class GBAccountHotResAdapter extends BaseRecyclerAdapter<GbhResBo> {
    public GBAccountHotResAdapter() {
        super(R.layout.item_gbh_res_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, GbhResBo gbhResBo) {
        bindResItem(holder, gbhResBo);
    }

    protected void bindResItem(BaseViewHolder holder, GbhResBo obj) {
        // Label, color and background all come from the same isFollow test, so they always change
        // together: a followed item shows 已订阅 and any other shows 订阅.
        holder.setText(R.id.gbh_res_name_textView, obj.getResName())
                .setText(R.id.gbh_res_desc_textView, obj.getDescr())
                .setText(R.id.gbh_res_follow_button, obj.isFollow() ? "已订阅" : "订阅")
                .setTextColor(R.id.gbh_res_follow_button, ContextCompat.getColor(mContext, obj.isFollow() ? R.color.gbh_follow_style_color : R.color.gbh_unfollow_style_color))
                .setBackgroundRes(R.id.gbh_res_follow_button, obj.isFollow() ? R.drawable.shape_gbh_follow_btn : R.drawable.shape_gbh_unfollow_btn)
                .addOnClickListener(R.id.gbh_res_follow_button);

        // The icon path is expanded with NetUtils.toFullUrl before loading.
        ImageLoaders.Companion.ofView(holder.getView(R.id.gbh_res_icon))
                .loadString(NetUtils.toFullUrl(obj.getResIcon()))
                .into((ImageView) holder.getView(R.id.gbh_res_icon));
    }
}
