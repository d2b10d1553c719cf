/*
 * List adapter for live-room messages built on BaseDataAdapter, whose inflater and data list it
 * uses; addData appends a batch through addAll. Each row reuses the live comment layout with the
 * date and reply views hidden, and shows avatar, writer, text and publish time.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.GovernmentZhiboBo;
import com.eltaria.utils.OtherUtils;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.util.Date;
import java.util.List;

/**
 * Comments of a government live room: writer, avatar, text and time.
 */
public class GovernmentZhiboCommentAdapter extends BaseDataAdapter<GovernmentZhiboBo> {

    public GovernmentZhiboCommentAdapter(Context context) {
        super(context);
    }

    public void addData(List<GovernmentZhiboBo> comments) {
        addAll(comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_live_comment, parent, false);
            // Hidden only when a row is first inflated; recycled rows keep that state because
            // nothing here shows these views again.
            convertView.findViewById(R.id.tv_date).setVisibility(View.GONE);
            convertView.findViewById(R.id.btn_reply).setVisibility(View.GONE);
        }
        // pubTime goes straight into new Date(long), so it is read as milliseconds and formatted
        // with the pattern yyyy-MM-dd HH:mm.
        GovernmentZhiboBo comment = data.get(position);
        ImageView headView = convertView.findViewById(R.id.iv_head);
        ImageLoaders.Companion.ofView(headView).loadString(comment.getWriterImage()).into(headView);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(comment.getWriter());
        ((TextView) convertView.findViewById(R.id.tv_comment)).setText(comment.getComment());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(
                OtherUtils.formatDate(new Date(comment.getPubTime()), "yyyy-MM-dd HH:mm"));
        return convertView;
    }
}
