/*
 * Feeds a ListView a row for each news title, wrapping positions so the list appears endless. Each
 * row's text is held in a view holder stored as the view's tag, and tapping a row opens that news
 * item.
 */
package com.eltaria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.NewsBo;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    private Context context;

    private List<NewsBo> newsList;

    public NoticeListAdapter(Context context, List<NewsBo> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    /**
     * Creates an empty list when none was given, so callers can add items to the list they get
     * back.
     */
    public List<NewsBo> getNewsList() {
        if (newsList == null)
            newsList = new ArrayList<NewsBo>();
        return newsList;
    }

    static class ViewHodler {
        private TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder as its tag, so the row is inflated and
        // looked up only once.
        ViewHodler hodler = null;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_notice_list,
                    null);
            hodler = new ViewHodler();
            hodler.textView = (TextView) convertView
                    .findViewById(R.id.text_notice);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // With no news, the row is returned without text, which also keeps the modulo below from
        // dividing by zero.
        if (newsList.size() == 0) {
            return convertView;
        }
        // The modulo maps the huge virtual position onto real items: with 3 items, position 7
        // shows item 1.
        final NewsBo news = newsList.get(position % newsList.size());
        hodler.textView.setText(news.getTitle());

        // The listener is replaced on every bind so a recycled row opens its current item, not an
        // old one.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UseUtil.openNewsDefault(context, news);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // A near-endless count makes scrolling seem to loop; the real length comes from newsList.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
