/*
 * Binds live-stream items into the item_live row layout: a cover image, a title, a live or replay
 * badge, and a participant count. Status 1 is treated as live; statuses 0 and 2 show a text badge
 * instead.
 */
package com.eltaria.adapter;

import android.widget.ImageView;

import com.bean.LiveBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltaria.base.BaseRecyclerAdapter;
import com.eltaria.utils.NetUtils;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.text.DecimalFormat;

public class LiveListAdapter extends BaseRecyclerAdapter<LiveBo> {
    /**
     * One decimal place, used for counts given in units of ten thousand.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");


    @Override
    protected void convert(BaseViewHolder holder, LiveBo o) {
        bindLive(holder, o);
    }

    public LiveListAdapter() {
        super(R.layout.item_live);
    }

    protected void bindLive(BaseViewHolder holder, LiveBo live) {
        ImageLoaders.Companion.ofView(holder.getView(R.id.iv_cover))
                .loadString(NetUtils.getFullUrl(live.getImage()))
                .into((ImageView) holder.getView(R.id.iv_cover));
        // setGone shows the count when its flag is true, so the count is visible unless the item
        // asks to hide page views; only one of the live badge and the replay badge is visible for
        // any status.
        holder.setGone(R.id.tv_count, !live.isHidePageView())
                .setVisible(R.id.tv_liveing, live.getStatus() == 1)
                .setVisible(R.id.tv_replayer, live.getStatus() != 1)
                .setText(R.id.tv_title, live.getTitle())
                .setText(R.id.tv_count, getPageViewText(live))
                .setText(R.id.tv_replayer, getStatusText(live));
    }

    /**
     * Returns null for status 1 and any other status besides 0 or 2; the replay badge is hidden
     * for status 1, so its text does not matter there.
     */
    private String getStatusText(LiveBo live) {
        if (live.getStatus() == 0) {
            return "未开始";
        } else if (live.getStatus() == 2) {
            return "已结束";
        }
        return null;
    }

    private String getPageViewText(LiveBo liveBo) {
        int pageView = liveBo.getPageView();
        // For example, 12345 becomes 1.2345, formatted as "1.2万参与"; 9999 stays "9999参与".
        if (pageView >= 10000) {
            return decimalFormat.format(pageView / 10000f) + "万参与";
        }
        return pageView + "参与";
    }
}
