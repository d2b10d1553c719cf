/*
 * Shows a special-topic list that mixes two row types: keyword header rows and news rows. A
 * MultiTypeDelegate picks the layout for each item from whether it has an id, and bindNews fills
 * the row based on its view type. A header's "more" button opens the detail list with the keyword
 * set through setKeyword.
 */
package com.eltaria.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bean.NewsBo;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.eltaria.activity.SpecialDetailListActivity;
import com.eltaria.base.BaseRecyclerAdapter;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

public class SpecialListAdapter extends BaseRecyclerAdapter<NewsBo> {
    private static final int TYPE_FIRST = 1;
    private static final int TYPE_SECOND = 2;

    private String keyword;
    public SpecialListAdapter() {
        // The delegate is set in the constructor, before any binding, so each item's view type and
        // layout are known when rows are created.
        MultiTypeDelegate<NewsBo> delegate = new MultiTypeDelegate<NewsBo>() {
            @Override
            protected int getItemType(NewsBo newsBo) {
                return getViewType(newsBo);
            }

            protected int getViewType(NewsBo newsBo) {
                // Items with an empty id act as section headers; any item with an id is a news
                // row.
                if (!TextUtils.isEmpty(newsBo.getId())) {
                    return TYPE_SECOND;
                }
                return TYPE_FIRST;
            }
        };
        delegate.registerItemType(TYPE_FIRST, R.layout.item_special_list_type_first)
                .registerItemType(TYPE_SECOND, R.layout.item_special_list_type_second);
        setMultiTypeDelegate(delegate);
    }

    @Override
    protected void convert(BaseViewHolder holder, NewsBo o) {
        bindNews(holder, o);
    }

    protected void bindNews(BaseViewHolder baseViewHolder, final NewsBo news) {
        int type = baseViewHolder.getItemViewType();
        // Header rows show the title as the keyword and bind the "more" button to open the detail
        // list for this item.
        if (type == TYPE_FIRST) {
            baseViewHolder.setText(R.id.text_keyword, news.getTitle());
            baseViewHolder.getView(R.id.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyword sent is whatever setKeyword last stored, which is null if it was
                    // never called.
                    SpecialDetailListActivity.Companion.start(mContext, news, keyword);
                }
            });

        } else if (type == TYPE_SECOND) {
            // setGone hides the picture view when there is no image, so the title fills the row.
            boolean hasImg = !TextUtils.isEmpty(news.getImage());
            baseViewHolder.setText(R.id.text_title, news.getTitle())
                    .setGone(R.id.img_pic, hasImg)
                    .itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UseUtil.openNewsDefault(mContext, news);
                }
            });
            // The image is loaded only when one exists, after resolving it to a full URL.
            if (hasImg) {
                ImageLoaders.Companion.ofView(baseViewHolder.getView(R.id.img_pic))
                        .loadString(NetUtils.getFullUrl(news.getImage())).into((ImageView) baseViewHolder.getView(R.id.img_pic));
            }
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
