/*
 * Shows the comments for one live broadcast and lets a logged-in user post a new one. loadComments
 * fetches pages of 20 by liveId. Pull-to-refresh goes back to page 1, and scrolling to the bottom
 * asks for the next page while hasMore is set and no load is running. Tapping the comment bar
 * opens an input bar, and a global layout listener on the activity's layout_root measures the
 * keyboard to place that bar above it. The page, hasMore and loading fields are shared by the load
 * callbacks and the scroll listener.
 */
package com.eltaria.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import action.CallbackListener;

import com.eltaria.activity.LoginActivity;
import com.eltaria.adapter.GovernmentZhiboCommentAdapter;
import com.eltaria.utils.LogUtils;
import com.eltaria.utils.ToastUtil;
import com.eltaria.utils.UserManager;
import com.gmedia.dayooapp.R;

import java.util.List;

import com.bean.GovernmentZhiboBo;

/**
 * 政务直播评论页面
 */
public class GovernmentZhiboCommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * These fields are bound from the inflated layout by the injector and set back to null by its
     * reset.
     */
    ListView dataList;
    LinearLayout loadingLayout;
    LinearLayout reloadingLayout;
    TextView reloadingText;
    ScrollView commentScrollView;
    RelativeLayout commentShowLayout;
    LinearLayout commentHiddenLayout;
    TextView commentText;
    EditText commentEdt;
    TextView sendText;
    TextView cancleText;
    SwipeRefreshLayout freshSwipe;
    //评论adapter
    GovernmentZhiboCommentAdapter commentAdapter;
    /**
     * Keyboard height in pixels: the hidden part of the screen beyond baseHeight, measured on each
     * layout pass.
     */
    int keyboardHeight = 0;
    //加载更多控件
    View footerView;
    //评论对应的节目ID
    private String liveId;
    //评论类型
    private final String sourceType = "2";
    //是否第一次布局
    boolean firstLayout = true;
    private boolean pending = false;
    //第一次布局时屏幕与可见区域的高度差
    int baseHeight = 0;
    /**
     * Non-null means a listener is attached to layout_root. onDestroyView removes it and clears
     * this field.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    //页码
    int page = 1;
    //是否有更多数据
    boolean hasMore = false;
    //数据是否加载中
    boolean loading = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, R.layout.fragment_government_zhibo_comment, container);
        // getArguments is used without a null check, so the arguments must be set and should carry
        // liveId.
        liveId = getArguments().getString("liveId");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views and the adapter are set up before the first request, so its callbacks find
        // them ready.
        initViews();
        loadComments();
    }


    private void initViews() {
        reloadingLayout.setOnClickListener(this);
        commentText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        cancleText.setOnClickListener(this);
        freshSwipe.setRefreshing(true);
        freshSwipe.setOnRefreshListener(this);
        // The footer is added before setAdapter and removed right after. On older Android versions
        // a ListView supports footers only if one existed when setAdapter ran, and loadComments
        // adds the footer again later.
        addLoadMoreFooter();
        commentAdapter = new GovernmentZhiboCommentAdapter(getActivity());
        dataList.setAdapter(commentAdapter);
        dataList.setOnScrollListener(this);
        dataList.removeFooterView(footerView);
    }

    //添加加载更多
    public void addLoadMoreFooter() {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_footer, dataList, false);
        dataList.addFooterView(footerView);
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // Requests page number page with 20 comments per page. The callbacks below decide between
        // replacing and appending, and whether more pages exist.
        api.getComments(sourceType, liveId, page, 20, new CallbackListener<List<GovernmentZhiboBo>>() {
            @Override
            public void onSuccess(List<GovernmentZhiboBo> comments) {
                if (comments.size() > 0) {
                    // Page 1 replaces the list, which covers both the first load and
                    // pull-to-refresh. Later pages are appended.
                    if (page == 1) {
                        commentAdapter.setData(comments);
                    } else {
                        commentAdapter.addData(comments);
                    }
                    commentAdapter.notifyDataSetChanged();
                    // A full page of 20 is taken to mean more may follow. With 45 comments, pages
                    // come back as 20, 20 and 5, and the third removes the footer. With exactly
                    // 40, a third request returns empty and ends paging.
                    if (comments.size() == 20) {
                        hasMore = true;
                        // The count check keeps the same footer from being added twice when
                        // several full pages arrive.
                        if (dataList.getFooterViewsCount() == 0) {
                            dataList.addFooterView(footerView);
                        }
                    } else {
                        hasMore = false;
                        dataList.removeFooterView(footerView);
                    }
                    reloadingLayout.setVisibility(View.GONE);
                } else {
                    hasMore = false;
                    dataList.removeFooterView(footerView);
                    // An empty first page shows the no-comments message. An empty later page only
                    // ends paging.
                    if (page == 1) {
                        reloadingText.setText(getResources().getText(R.string.text_empty_comment));
                        // Tapping the empty message does not retry. onError makes the same layout
                        // clickable so a tap reloads.
                        reloadingLayout.setClickable(false);
                        reloadingLayout.setVisibility(View.VISIBLE);
                    }
                }
                commentScrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                ToastUtil.show(getActivity(), errorMessage);
                LogUtils.d("getData", errorMessage);
                reloadingText.setText(getResources().getText(R.string.text_action_reloading));
                reloadingLayout.setClickable(true);
                reloadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Clearing loading lets onScrollStateChanged request another page. It also hides
                // both the first-load indicator and the refresh spinner.
                loadingLayout.setVisibility(View.GONE);
                freshSwipe.setRefreshing(false);
                loading = false;
                super.onFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // toggleSoftInput flips the keyboard's current state, so each branch relies on the
        // keyboard being closed or open as its bar change implies.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.layout_reloading:
                reloadingLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loading = true;
                // Retries the same page number that failed.
                loadComments();
                break;
            case R.id.text_comment:
                // The layout listener is attached before the keyboard is toggled, so the layout
                // change caused by the keyboard is observed.
                showCommentInput();
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                commentShowLayout.setVisibility(View.GONE);
                commentHiddenLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.text_cancle:
                commentShowLayout.setVisibility(View.VISIBLE);
                commentHiddenLayout.setVisibility(View.GONE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.text_send:
                // The input bar closes whatever sendComment decides. The typed text stays in
                // commentEdt unless the post succeeds.
                sendComment();
                commentShowLayout.setVisibility(View.VISIBLE);
                commentHiddenLayout.setVisibility(View.GONE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // Checks run in order: empty text gives a hint, a logged-out user is sent to
        // LoginActivity, and only then is the comment posted.
        String noteContent = commentEdt.getText().toString();
        if (TextUtils.isEmpty(noteContent)) {
            ToastUtil.show(getActivity(), getResources().getString(R.string.text_input_comment));
        } else if (!UserManager.isLogin()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            api.addComment(UserManager.getUserId(context), liveId, noteContent,
                    new CallbackListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (result) {
                                ToastUtil.show(getActivity(), getResources().getString(R.string.text_comment_success));
                                // The text is cleared only after a confirmed success, so a failed
                                // post can be sent again.
                                commentEdt.setText("");
                            } else {
                                ToastUtil.show(getActivity(), getResources().getString(R.string.text_comment_fail));
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            ToastUtil.show(getActivity(), getResources().getString(R.string.text_comment_fail));
                        }
                    });
        }
    }

    /**
     * 监听输入评论时界面变化，获得键盘高度
     */
    private void showCommentInput() {
        // Listens on the activity's root, not the fragment's view, because the visible frame
        // shrinks for the whole window when the keyboard opens.
        final RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.layout_root);
        if (layoutListener != null) {
            // Returns early so that repeated taps never stack listeners.
            return;
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                layout.getWindowVisibleDisplayFrame(r);
                int screenHeight = layout.getRootView().getHeight();
                if (firstLayout) {
                    // baseHeight is the screen area hidden without a keyboard, such as system
                    // bars, recorded while firstLayout holds.
                    baseHeight = (screenHeight - (r.bottom - r.top));
                }
                // Example: a screen 1920 high with a 1845 visible frame gives baseHeight 75. When
                // the frame drops to 1045, keyboardHeight is 1920 - 1045 - 75 = 800.
                keyboardHeight = (screenHeight - (r.bottom - r.top)) - baseHeight;
                // Less than a quarter of the screen counts as no keyboard: with 1920, anything
                // under 480 restores the collapsed bar.
                if (keyboardHeight < (screenHeight / 4) ? true : false) {
                    commentHiddenLayout.clearAnimation();
                    commentHiddenLayout.setVisibility(View.GONE);
                    commentShowLayout.setVisibility(View.VISIBLE);
                    // firstLayout stays true while baseHeight is 0, so the base keeps being
                    // measured until a nonzero value appears.
                    if (baseHeight != 0) {
                        firstLayout = false;
                    }
                } else {
                    LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    // A bottom margin equal to the keyboard height lifts the input bar above the
                    // keyboard: 800 in the example.
                    rlp.setMargins(0, 0, 0, Math.abs(keyboardHeight));
                    commentHiddenLayout.setLayoutParams(rlp);
                    commentHiddenLayout.setVisibility(View.VISIBLE);
                    commentShowLayout.setVisibility(View.GONE);
                    if (baseHeight != 0) {
                        firstLayout = false;
                    }
                }
            }
        };
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onRefresh() {
        // Only the page is reset. The page 1 branch of onSuccess then replaces the whole list.
        page = 1;
        loadComments();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // loading blocks a second request while one is running, and hasMore stops requests after a
        // short or empty page.
        if (!loading && hasMore) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int count = view.getCount();
                int lastPosition = view.getLastVisiblePosition();
                // getCount includes the footer. With 20 comments and the footer, the count is 21,
                // so a last visible position of 20 asks for page 2.
                if (lastPosition >= count - 1) {
                    loading = true;
                    page++;
                    loadComments();
                }
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard when the fragment pauses, since the toggles in onClick would
        // otherwise leave it open.
        imm.hideSoftInputFromWindow(commentEdt.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener from the same layout_root it was added to, so the activity's view
        // tree keeps no reference to this fragment.
        if (layoutListener != null && getActivity() != null) {
            View root = getActivity().findViewById(R.id.layout_root);
            if (root != null) {
                root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
        layoutListener = null;
        super.onDestroyView();
    }
}
