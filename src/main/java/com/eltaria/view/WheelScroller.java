/*
 * Turns touch drags, flings and programmatic scrolls into a stream of pixel deltas for a
 * ScrollingListener. Drags report deltas directly from handleTouch. Flings and startScroll run an
 * android Scroller, which animationHandler steps by re-posting its own message until the animation
 * ends. A finished scroll message leads to finishScroll, which calls onJustify and starts a
 * justify pass; the end of that pass reports onScrollingFinished. The isScrolling flag makes the
 * started and finished callbacks fire once per scroll session.
 */
package com.eltaria.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 轮控件的滚动
 */
public class WheelScroller {

	// Scrolling last y
	int lastScrollY;

	// Listener
	ScrollingListener listener;

	// Context
	private Context context;

	// Gesture detector
	private GestureDetector gestureDetector;

	// Scrolling
	Scroller scroller;

	// Messages
	private final int scrollMessage = 0;
	private final int justifyMessage = 1;
	private float lastTouchY;
	private boolean isScrolling;
	
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// The fling starts at 0 with an almost unbounded Y range and inverted velocity. A
			// downward fling therefore moves currY negative and yields positive deltas in the
			// handler, the same sign as a downward drag.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -2147483647,2147483647);
			scheduleMessage(0);
			return true;
		}
	};

	Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The delta is the movement since the previous step: lastScrollY 0 and currY -30 give
			// 30, and -30 is then stored for the next message.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				listener.onScroll(delta);
			}
			// Within one pixel of the target, the animation is forced to finish so it stops
			// posting messages for sub-pixel steps.
			if (Math.abs(currY - scroller.getFinalY()) < 1) {
				currY = scroller.getFinalY();
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == scrollMessage) {
				finishScroll();
			} else {
				notifyScrollFinished();
			}
		}
	};

	/**
	 * 轮子滚动监听器接口
	 */
	public interface ScrollingListener {
		/**
		 * 滚动开始回调
		 */
		void onScrollingStarted();

		/**
		 * 滚动回调
		 * 
		 * @param delta
		 *            滚动的位置
		 */
		void onScroll(int delta);

		/**
		 * 滚动结束
		 */
		void onScrollingFinished();

		/**
		 * 调整了位置的回调
		 */
		void onJustify();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the current context
	 * @param listener
	 *            the scrolling listener
	 */
	public WheelScroller(Context context, ScrollingListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
		this.context = context;
	}
	
	public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        // Any running animation is stopped first. The handler reads the scroller field, so later
        // steps use the new instance.
        scroller = new Scroller(context, interpolator);
    }

	/**
	 * Scroll the wheel
	 * 
	 * @param distance
	 *            the scrolling distance
	 * @param time
	 *            the scrolling duration
	 */
	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of 0 means the default duration of 400 ms.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		scheduleMessage(0);
		notifyScrollStarted();
	}

	/**
	 * 停止滚动
	 */
	public void stopScrolling() {
		scroller.forceFinished(true);
	}

	/**
	 * 处理触摸事件
	 * 
	 * @param event
	 *            触摸事件
	 * @return 始终返回 true
	 */
	public boolean handleTouch(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// A new touch stops any animation and drops queued steps so they don't fight the
			// finger.
			scroller.forceFinished(true);
			clearMessages();
			break;

		case MotionEvent.ACTION_MOVE:
			// 处理滚动事件
			int distanceY = (int) (event.getY() - lastTouchY);
			if (distanceY != 0) {
				notifyScrollStarted();
				listener.onScroll(distanceY);
				lastTouchY = event.getY();
			}
			break;
		}
		// An up event that the detector doesn't consume, such as one without a fling, ends the
		// scroll through the justify pass.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			finishScroll();
		}
		return true;
	}

	/**
	 * 安排消息
	 * 
	 * @param message
	 *            the message
	 */
	private void scheduleMessage(int message) {
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	/**
	 * 清除消息
	 */
	private void clearMessages() {
		animationHandler.removeMessages(scrollMessage);
		animationHandler.removeMessages(justifyMessage);
	}

	/**
	 * 结束滚动
	 */
	final void finishScroll() {
		listener.onJustify();
		scheduleMessage(justifyMessage);
	}

	/**
	 * 通知滚动开始
	 */
	private void notifyScrollStarted() {
		if (!isScrolling) {
			isScrolling = true;
			listener.onScrollingStarted();
		}
	}

	/**
	 * 通知滚动结束
	 */
	void notifyScrollFinished() {
		if (isScrolling) {
			listener.onScrollingFinished();
			isScrolling = false;
		}
	}
}
