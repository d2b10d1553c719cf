/*
 * Draws a gray, anti-aliased, filled rounded rectangle with 30px corner radii over the view's full
 * area, then lets TextView draw the text on top. The rectangle's bounds are rebuilt whenever the
 * size changes.
 */
package com.eltaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
private Paint paint;
private RectF bounds;
 
public MyTextView(Context context, AttributeSet attrs) {
this(context, attrs, 0);
}
 
 
public MyTextView(Context context) {
this(context, null);
}
 
 
public MyTextView(Context context, AttributeSet attrs, int defStyle) {
super(context, attrs, defStyle);
 
this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
 
//设置畫筆的顏色
paint.setColor(Color.GRAY);
//设置 paint 的填充樣式
paint.setStyle(Paint.Style.FILL);
}
 
 
@Override
protected void onDraw(Canvas canvas) {
//先將指定範圍內畫一個圓角方框, 後面參數分別代表 X 及 Y 弧度
canvas.drawRoundRect(bounds, 30f, 30f, paint);
 
//畫完圓角方框之後,再畫出 TextView 裡面的文字
super.onDraw(canvas);
}
 
 
@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
super.onSizeChanged(w, h, oldw, oldh);
 
// The bounds span the new width and height from the origin, so the background covers the whole
// view after a resize.
bounds = new RectF(0, 0, w, h);
}
}
