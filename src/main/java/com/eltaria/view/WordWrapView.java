/*
 * Places TextView children left to right and wraps them onto a new row when the running width
 * passes the available width. onMeasure restyles each child and sizes the group from the row
 * count; onLayout places the children on rows of equal pitch.
 */
package com.eltaria.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;

/**
 * 关键字自动换行布局
 *
 */
public class WordWrapView extends ViewGroup {

	
	public WordWrapView(Context context){
		super(context);
	}
	
	public WordWrapView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public WordWrapView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int childCount = getChildCount();
		int currentX = 0;
		int row = 1;
		int width = right - left;
		currentX += UseUtil.dpToPx(getContext(),2);
		
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			v.setBackgroundResource(R.drawable.shape_search_keyword_bg);
			int childWidth = v.getMeasuredWidth();
			int childHeight = v.getMeasuredHeight();
			// Each child moves x forward by 9dp plus its width, and x marks that child's right
			// edge. When x passes the width, the child starts a new row 2dp from the left.
			currentX += UseUtil.dpToPx(getContext(), 9) + childWidth;
			if (currentX > width) {
				currentX = UseUtil.dpToPx(getContext(), 2) + childWidth;
				row += 1;
			}
			
			// Row bottoms sit at multiples of child height plus 12dp; with a 40px child and 24px
			// for 12dp, row 2 spans 88px to 128px.
			int bottom2 = (UseUtil.dpToPx(getContext(),12) + childHeight) * row;
			if (i == 0) {
				// 第一个子项左侧多延伸一个间距
				v.layout(currentX - childWidth - UseUtil.dpToPx(getContext(), 9), bottom2 - childHeight,
						currentX, bottom2);
			} else {
				v.layout(currentX - childWidth, bottom2 - childHeight, currentX, bottom2);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int row = 1;
		int currentWidth = 0;
		int width = MeasureSpec.getSize(widthMeasureSpec)-2*UseUtil.dpToPx(getContext(),2);
		int height = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child must be a TextView, or this cast throws.
			TextView v =  (TextView)getChildAt(i);
			v.setGravity(Gravity.CENTER);
			//在此进行字体的再处理
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			v.setTextColor(Color.parseColor("#1F1F1F"));
			v.setPadding(UseUtil.dpToPx(getContext(),12),UseUtil.dpToPx(getContext(),12),
					UseUtil.dpToPx(getContext(),12),UseUtil.dpToPx(getContext(),12));
			// Children are measured with unspecified specs of size 0, so each takes its natural
			// text size whatever the group's width.
			v.measure(0, 0);
			int childWidth = v.getMeasuredWidth();
			int childHeight = v.getMeasuredHeight();
			currentWidth += childWidth +UseUtil.dpToPx(getContext(),9);
			if (currentWidth > width) {
				currentWidth = childWidth;//超出最大宽度，换到新的一行
				row += 1;
			}
			
			// Height assumes every row is as tall as the last child: (height + 12dp) × rows.
			height = (childHeight + UseUtil.dpToPx(getContext(),12)) * row;
		}

		// The measured width is the spec width less twice the 2dp side margin.
		setMeasuredDimension(width, height);
	}
}
