package com.eltaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

@Deprecated
public class NoticeListView extends ListView {
    public NoticeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoticeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoticeListView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again, as the news list's header is when the list changes, ListView marks its
        // data changed and scrolls no more until a layout, which nothing else asks for here.
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming MOVE stops the list from scrolling; DOWN and UP still reach ListView.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true; //消费滑动事件，列表不随之滚动
        }
        return super.onTouchEvent(ev);
    }
}
