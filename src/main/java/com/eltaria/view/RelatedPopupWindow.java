package com.eltaria.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bean.NewsBo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.adapter.CommentRelatedListAdapter;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Lists the news related to one item (same title and keyword search as the comment page). State 1
 * is loading, 2 shows the list, 3 says there is none. Tapping a row opens that news.
 */
public class RelatedPopupWindow extends PopupWindow {
    private static final int STATE_LOADING = 1;
    private static final int STATE_LIST = 2;
    private static final int STATE_EMPTY = 3;
    private static final int PAGE_SIZE = 5;
    private Context context;
    private TextView statusText;
    private RecyclerView relatedList;
    private CommentRelatedListAdapter adapter;
    private NewsBo newsBo;

    public RelatedPopupWindow(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.ppw_related, null);
        statusText = view.findViewById(R.id.text_status);
        relatedList = view.findViewById(R.id.list);
        relatedList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommentRelatedListAdapter();
        relatedList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View itemView, int position) {
                UseUtil.openNewsDefault(RelatedPopupWindow.this.context, adapter.getItem(position));
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
        setState(STATE_LOADING);
    }

    /**
     * Shows the related news of this item, loading them when it is not the item already shown.
     */
    public void setNewsBo(NewsBo news) {
        if (news == newsBo) {
            return;
        }
        newsBo = news;
        adapter.setNewData(null);
        setState(STATE_LOADING);
        NetworkManager.INSTANCE.getRemoteApi().searchNewsByTitle(news.getTitle(), news.getKeyword(), PAGE_SIZE, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefObserver<List<NewsBo>>(context, false) {
                    @Override
                    protected void onSuccess(List<NewsBo> list) {
                        // A late answer for an item no longer shown is dropped.
                        if (news != newsBo) {
                            return;
                        }
                        adapter.setNewData(list);
                        setState(list == null || list.isEmpty() ? STATE_EMPTY : STATE_LIST);
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        if (news != newsBo) {
                            return;
                        }
                        // Forget the item so the next setNewsBo for it loads again.
                        newsBo = null;
                        setState(STATE_EMPTY);
                    }
                });
    }

    public void setState(int state) {
        statusText.setVisibility(state == STATE_LIST ? View.GONE : View.VISIBLE);
        relatedList.setVisibility(state == STATE_LIST ? View.VISIBLE : View.GONE);
        if (state == STATE_EMPTY) {
            statusText.setText(R.string.text_no_related_news);
        } else if (state == STATE_LOADING) {
            statusText.setText("加载中…");
        }
    }

    /**
     * Forgets the item and its list, so the next setNewsBo loads again.
     */
    public void reset() {
        newsBo = null;
        adapter.setNewData(null);
    }
}
