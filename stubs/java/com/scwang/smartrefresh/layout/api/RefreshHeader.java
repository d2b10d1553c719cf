// Stand-in for SmartRefreshLayout 1.x: the header view shown above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {
    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** Returns how long (ms) the finished state stays on screen. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
