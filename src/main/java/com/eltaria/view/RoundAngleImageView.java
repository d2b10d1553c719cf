/*
 * Draws an ImageView whose four corners are cut away into transparent quarter-ellipses. Each draw
 * renders the normal view content into an offscreen ARGB bitmap. The four corner methods then
 * erase the wedge between each bitmap corner and its arc with a DST_OUT paint, and the result is
 * copied onto the real canvas. initAttributes, run by every constructor, sets the corner radii and
 * creates both paints before any draw can use them.
 */
package com.eltaria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gmedia.dayooapp.R;

/**
 * 圆角imageview
 */
public class RoundAngleImageView extends ImageView {
	/**
	 * Horizontal corner radius in pixels; the 5 here is only a starting value that initAttributes
	 * replaces.
	 */
	private int cornerWidth = 5; // 圆角宽度
	private int cornerHeight = 5; // 圆角高度
	private Paint bitmapPaint; // 位图画笔
	private Paint cornerPaint; // 圆角画笔

	public RoundAngleImageView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (null != attrs) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.RoundAngleImageView);
			// Styleable index 1 feeds the width and index 0 the height; a missing attribute falls
			// back to the unscaled field value of 5 px.
			cornerWidth = array.getDimensionPixelSize(1, cornerWidth);
			cornerHeight = array.getDimensionPixelSize(0, cornerHeight);
			array.recycle();
		} else {
			final float density = context.getResources().getDisplayMetrics().density;
			// Without XML attributes the default is treated as 5 dp, for example 5 × 2.0 density =
			// 10 px.
			cornerWidth = (int)(cornerWidth * density);
			cornerHeight = (int)(cornerHeight * density);
		}
		
		cornerPaint = new Paint();
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setAntiAlias(true);
		// DST_OUT clears the destination wherever the source is opaque, so only the white's full
		// alpha matters: every corner path erases bitmap pixels rather than painting white.
		cornerPaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OUT));

		bitmapPaint = new Paint();
		// With no transfer mode, the composited bitmap blends onto the screen normally,
		// transparent corners included.
		bitmapPaint.setXfermode(null);
	}

	@Override
	public void draw(Canvas canvas) {
		// 创建一个缓冲屏幕去合成圆角图形
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		// Content must be in the bitmap first, or the corner paths would have nothing to erase.
		super.draw(bitmapCanvas);
		drawTopLeftCorner(bitmapCanvas);
		drawBottomLeftCorner(bitmapCanvas);
		drawTopRightCorner(bitmapCanvas);
		drawBottomRightCorner(bitmapCanvas);
		// 将圆角图形贴到原屏幕
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		// A fresh bitmap is created on every draw, so it is recycled once copied to free its pixel
		// memory.
		bitmap.recycle();
	}

	private void drawTopLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, cornerHeight);
		path.lineTo(0, 0);
		path.lineTo(cornerWidth, 0);
		RectF rectF = new RectF(0, 0, cornerWidth * 2, cornerHeight * 2);
		// The arc runs from the top of the 2w×2h oval, (w, 0), counterclockwise to its left point,
		// (0, h). With w = h = 10 the closed path is the 10×10 square minus the quarter circle
		// centred at (10, 10).
		path.arcTo(rectF, -90, -90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - cornerHeight);
		path.lineTo(0, getHeight());
		path.lineTo(cornerWidth, getHeight());
		RectF rectF = new RectF(0, getHeight() - cornerHeight * 2, cornerWidth * 2,
				getHeight());
		// Starting at 90° (the oval's bottom point, where the path already stands), the arc sweeps
		// clockwise to 180°, ending at (0, H - h).
		path.arcTo(rectF, 90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - cornerWidth, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - cornerHeight);
		RectF rectF = new RectF(getWidth() - cornerWidth * 2, getHeight()
				- cornerHeight * 2, getWidth(), getHeight());
		// From 0° at (W, H - h) clockwise to 90° at (W - w, H), meeting the path's starting point
		// so close() seals the wedge.
		path.arcTo(rectF, 0, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), cornerHeight);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - cornerWidth, 0);
		RectF rectF = new RectF(getWidth() - cornerWidth * 2, 0, getWidth(),
				cornerHeight * 2 + 0);
		// From the top point (W - w, 0) clockwise to the right point (W, h).
		path.arcTo(rectF, -90, 90);
		path.close();
		canvas.drawPath(path, cornerPaint);
	}

}
