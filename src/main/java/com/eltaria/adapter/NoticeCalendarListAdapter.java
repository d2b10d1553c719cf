/*
 * Recycler adapter that shows each notice's title and publish date in the search-result item
 * layout.
 */
package com.eltaria.adapter;

import com.bean.NewsBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eltaria.base.BaseRecyclerAdapter;
import com.eltaria.utils.OtherUtils;
import com.gmedia.dayooapp.R;

import java.util.Date;

/**
 * Notices of the day picked in the calendar: title and publish time.
 */
public class NoticeCalendarListAdapter extends BaseRecyclerAdapter<NewsBo> {

    public NoticeCalendarListAdapter() {
        super(R.layout.item_search_result);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsBo news) {
        // pubTime goes to new Date(long) as milliseconds and is formatted by the default pattern
        // of OtherUtils.formatDate.
        holder.setText(R.id.text_title, news.getTitle())
                .setText(R.id.text_time, OtherUtils.formatDate(new Date(news.getPubTime())));
    }
}
