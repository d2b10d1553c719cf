/*
 * Binds replay items into the item_replay_list layout, setting the title and loading the picture.
 * Unlike the live list, the picture URL is passed to the image loader unchanged.
 */
package com.eltaria.adapter;

import android.widget.ImageView;

import com.bean.LiveReplayBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltaria.base.BaseRecyclerAdapter;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

public class LiveReplayListAdapter extends BaseRecyclerAdapter<LiveReplayBo> {
    @Override
    protected void convert(BaseViewHolder holder, LiveReplayBo o) {
        bindReplay(holder, o);
    }

    public LiveReplayListAdapter() {
        super(R.layout.item_replay_list);
    }

    protected void bindReplay(BaseViewHolder holder, LiveReplayBo replay) {
        holder.setText(R.id.tv_title, replay.getLiveName());
        ImageLoaders.Companion.ofView(holder.getView(R.id.iv_image))
                .loadString(replay.getLivePic()).into((ImageView) holder.getView(R.id.iv_image));
    }
}
