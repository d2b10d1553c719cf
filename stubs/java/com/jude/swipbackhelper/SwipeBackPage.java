// Stand-in for SwipeBackHelper (Jude95): a swipe from the left edge drags the activity's content
// to the right; released past a third of the width, the activity finishes.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackPage {
    final Activity mActivity;
    private boolean mEnable = true;

    SwipeBackPage(Activity activity) {
        mActivity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    void onPostCreate() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        if (decor.getChildCount() == 0 || decor.getChildAt(0) instanceof SwipeLayout) {
            return;
        }
        View content = decor.getChildAt(0);
        decor.removeView(content);
        SwipeLayout layout = new SwipeLayout(mActivity);
        layout.addView(content);
        decor.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class SwipeLayout extends FrameLayout {
        private final int mEdgeSize;
        private final int mTouchSlop;
        private float mDownX, mDownY;
        private boolean mTracking, mDragging;

        SwipeLayout(Context context) {
            super(context);
            // The edge width is fixed at 24 dp here, and the finish threshold at a third of the
            // width; the library's page lets callers set both.
            mEdgeSize = (int) (24 * getResources().getDisplayMetrics().density);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = mEnable && mDownX < mEdgeSize;
                mDragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTracking && !mDragging) {
                float dx = ev.getX() - mDownX;
                mDragging = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mTracking) {
                return super.onTouchEvent(ev);
            }
            View content = getChildAt(0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(Math.max(0, ev.getX() - mDownX));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationX() > getWidth() / 3f) {
                        mActivity.finish();
                        mActivity.overridePendingTransition(0, 0);
                    } else {
                        content.animate().translationX(0).start();
                    }
                    break;
            }
            return true;
        }
    }
}
