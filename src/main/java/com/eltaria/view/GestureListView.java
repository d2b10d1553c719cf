/*
 * A ListView that offers each touch to a gesture detector first and falls back to normal list
 * handling only when the detector does not consume the event.
 */
package com.eltaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 支持手势动作的listview
 */
public class GestureListView extends ListView {

	Context ctx;
	GestureDetector gestureDetector;

	public GestureListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// setGestureDetector must be called before the first touch, because gestureDetector starts
		// out null.
		return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	/**
	 * set手势监听处理
	 */
	public void setGestureDetector(GestureDetectorListener listener) {
		gestureDetector = new GestureDetector(ctx, listener);
	}

	public GestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public GestureListView(Context context) {
		super(context);
		ctx = context;
	}

	/**
	 * Subclasses supply the OnGestureListener callbacks.
	 */
	public abstract static class GestureDetectorListener implements
			GestureDetector.OnGestureListener {

	}
}
