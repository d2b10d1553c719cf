/*
 * Lists a live room's content messages in pages of 20, with pull-to-refresh, load-more and a
 * reload panel shown when a first load fails on an empty list. The page counter is shared state:
 * refresh resets it to 1, load-more raises it before the request, and a failed load-more lowers it
 * back so the same page is retried. A first-page response replaces the list, a load-more response
 * appends, and a short page ends load-more.
 */
package com.eltaria.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bean.GovernmentZhiboBo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltaria.adapter.LiveTextMessageListAdapter;
import com.gmedia.dayooapp.R;
import com.network.BaseResponse;
import com.network.DefObserver;
import com.network.NetworkManager;

import java.util.List;

/**
 * 政务直播的直播内容页, 节目ID由参数"liveId"传入
 */
public class GovernmentZhiboFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final int PAGE_SIZE = 20;
    private SwipeRefreshLayout freshSwipe;
    private RecyclerView dataList;
    private View reloadingLayout;
    private LiveTextMessageListAdapter adapter;
    private String liveId;
    /**
     * 1-based page number sent with each request.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_government_zhibo;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        super.onRootViewInflated(rootView);
        freshSwipe = rootView.findViewById(R.id.swipe_fresh);
        dataList = rootView.findViewById(R.id.list_data);
        reloadingLayout = rootView.findViewById(R.id.layout_reloading);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without arguments liveId stays null and is still passed to the request.
        if (arguments != null) {
            liveId = arguments.getString("liveId");
        }
        adapter = new LiveTextMessageListAdapter();
        dataList.setLayoutManager(new LinearLayoutManager(mContext));
        dataList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request so loadContents sends the next page; onFailed undoes
                // it.
                page++;
                loadContents(true);
            }
        }, dataList);
        freshSwipe.setOnRefreshListener(this);
        reloadingLayout.setOnClickListener(this);
        // setRefreshing(true) only shows the spinner and does not call onRefresh, so the first
        // load is started explicitly below.
        freshSwipe.setRefreshing(true);
        loadContents(false);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadContents(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == reloadingLayout) {
            // Hides the panel before reloading, so a second failure on an empty list shows it
            // again.
            reloadingLayout.setVisibility(View.GONE);
            freshSwipe.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Flag 0 asks for the live contents, not the replay.
     */
    private void loadContents(final boolean loadMore) {
        NetworkManager.INSTANCE.getRmcLiveApi().getLiveContents(liveId, PAGE_SIZE, page, 0)
                .compose(bindUntilDestroy())
                .subscribe(new DefObserver<List<GovernmentZhiboBo>>(mContext, false) {
                    @Override
                    protected void onSuccess(List<GovernmentZhiboBo> data) {
                        if (loadMore) {
                            if (data != null) {
                                adapter.addData(data);
                            }
                        } else {
                            // A first-page load hands data to setNewData as is, null included,
                            // replacing what was listed.
                            adapter.setNewData(data);
                        }
                        // A page shorter than PAGE_SIZE means there are no more pages: 20 items
                        // keep load-more open, while 7 items or null end it.
                        if (data == null || data.size() < PAGE_SIZE) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    protected void showMessage(BaseResponse response) {
                        // A response carrying a message instead of data takes the same failure
                        // path as a network error.
                        super.showMessage(response);
                        onFailed(loadMore);
                    }

                    @Override
                    protected void handleError(Throwable e) {
                        super.handleError(e);
                        onFailed(loadMore);
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        freshSwipe.setRefreshing(false);
                    }
                });
    }

    private void onFailed(boolean loadMore) {
        if (loadMore) {
            // Undoes the increment from onLoadMoreRequested: a failed request for page 3 leaves
            // page at 2, so the next load-more asks for 3 again.
            page--;
            adapter.loadMoreFail();
        } else if (adapter.getData().isEmpty()) {
            reloadingLayout.setVisibility(View.VISIBLE);
        }
    }
}
