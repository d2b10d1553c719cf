// Stand-in for SmartRefreshLayout 1.x: pull-down (or autoRefresh) shows the header above the
// content and calls the OnRefreshListener; finishRefresh shows the result and hides the header.
// No load-more footer.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private final RefreshHeader mRefreshHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private OnRefreshListener mRefreshListener;
    private RefreshState mState = RefreshState.None;
    private float mTouchY;
    private boolean mDragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mRefreshHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        View header = mRefreshHeader.getView();
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        // The flag is ignored here.
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (mState == RefreshState.Refreshing) {
            int delay = mRefreshHeader.onFinish(this, success);
            setState(RefreshState.RefreshFinish);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mState == RefreshState.RefreshFinish) {
                        setState(RefreshState.None);
                    }
                }
            }, delay);
        }
        return this;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        mState = state;
        mRefreshHeader.getView().setVisibility(state == RefreshState.None ? GONE : VISIBLE);
        mRefreshHeader.onStateChanged(this, old, state);
    }

    private boolean canContentScrollUp() {
        View content = getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && mState == RefreshState.None
                && ev.getY() - mTouchY > mTouchSlop && !canContentScrollUp()) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (!mDragging && mState == RefreshState.None && dy > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // The header shows at full height as soon as a drag starts and does not follow
                    // the finger, unlike the library, which moves header and content with the
                    // pull; only the pull distance against mHeaderHeight picks the state.
                    RefreshState state = dy >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh;
                    if (state != mState) {
                        setState(state);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mState == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        setState(RefreshState.None);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
