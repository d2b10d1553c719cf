package com.eltaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (1x to 4x) and pans while zoomed. A double tap returns to
 * 1x; a single tap is a normal click.
 */
public class PinchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PinchImageView(Context context) {
		super(context);
		init(context);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				clampTranslation();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setScaleX(1f);
				setScaleY(1f);
				clampTranslation();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScaleX() <= 1f) {
					return false;
				}
				setTranslationX(getTranslationX() - distanceX);
				setTranslationY(getTranslationY() - distanceY);
				clampTranslation();
				return true;
			}
		});
	}

	/**
	 * Keeps the zoomed picture covering the view: it may move by at most half the extra size.
	 */
	private void clampTranslation() {
		float maxX = getWidth() * (getScaleX() - 1f) / 2f;
		float maxY = getHeight() * (getScaleY() - 1f) / 2f;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX())));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY())));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Zoomed or pinching: keep the gesture from the pager around this view.
		if (getScaleX() > 1f || event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The detectors work in the parent's coordinates, which do not move with the zoom.
		MotionEvent parentEvent = MotionEvent.obtain(event);
		parentEvent.transform(getMatrix());
		scaleDetector.onTouchEvent(parentEvent);
		gestureDetector.onTouchEvent(parentEvent);
		parentEvent.recycle();
		return true;
	}
}
