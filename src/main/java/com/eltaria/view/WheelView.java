/*
 * Draws a vertical picker wheel that shows an odd number of text rows and reports which item sits
 * in the middle row. During a drag, each move shifts scrollOffset directly. On release,
 * settleScroll either starts a fling or snaps to the nearest row through the OverScroller, and
 * computeScroll copies the scroller position back into scrollOffset each frame. onDraw recomputes
 * geometry through updateLayout only when needsLayout is set, turns scrollOffset into a first
 * visible index, draws the names and covers them with a fading overlay. Each item pairs a display
 * name with a value object, which getCenterItem and the stop callback hand back.
 */
package com.eltaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.bean.RegionBo;
import com.bean.StreetBo;
import com.eltaria.utils.UseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮盘组件
 */
public class WheelView extends View {

	// 监听回调接口
	public interface OnScrollListener {
		/**
		* 滚动开始回调接口
		* 用于外部监听开始滚动事件
		*/
		public void onScrollStart();
		/**
		* 滚动结束回调接口
		* 用于外部监听停止滚动事件
		*/
		public void onScrollStop(Object centeritem);
	}

	/**
	 * Content shift in pixels: 0 puts item 0 in the top row, positive values move items down and
	 * negative values move them up.
	 */
	private float scrollOffset = 0;// 滚动偏移距离
	private int viewHeight, viewWidth, centerX;// 视图高宽
	private float topLineY;// 顶部分割线高度
	private float bottomLineY;// 底部分割线高度
	private float itemHeightF;// 每个子项浮点数高度
	/**
	 * Set by updateLayout; getRealHeight recomputes it only while it is still zero.
	 */
	private int totalHeight;// 内容总高度 = 子项数目 * 子项方高度
	private int lastItemIndex = 0;
	private OverScroller scroller;
    /**
     * 记录上一次触摸的y坐标
     */
    private float lastTouchY;
    /**
     * 记录按下时的y坐标
     */
    private float downTouchY;
    /**
     * 记录按下时的时间
     */
    private long downTime;
    /**
     * 内容可滚动的最小值
     */
    private int minScrollY;
    /**
     * 内容可滚动的最大值
     */
    private int maxScrollY;
    private Paint textPaint;
    private Paint shaderPaint;
    private Shader bgShader;
    private ArrayList<HashBean> items;
    private int visibleItemCount = 5;// 每页可见数量
    private float textSize = 14;// 字体尺寸
    private int itemHeight;// 子项高度
    private boolean circular = true;// 是否循环
    private int flingRate = 10;// 滑动速率
    private int textColor = 0xFF000000;// 字体颜色
    private int lineColor = 0xFFBEBEBE;// 图线颜色
    private OnScrollListener scrollListener;
    private int pendingCenterIndex = -1;// 等待被设置为中心的子项索引，设置完成回复为-1
    private int unusedIndex = -1;
    /**
     * Used by layout, drawing and index checks; addItem, clearItems and the setters keep it in
     * step with items, but only refreshItemCount(true) copies items.size() into it directly.
     */
    private int itemCount = 0;//子项总数量.
    public boolean needsLayout = true;// 是否需要重新布局
	private boolean scrollEnabled = true;

	public WheelView(Context context) {
		this(context, null);
	}
	
	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private void initPaints() {
		scroller = new OverScroller(getContext());
		items = new ArrayList<>();
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(UseUtil.dpToPx(getContext(), textSize));
		textPaint.setTextAlign(Paint.Align.CENTER);
		shaderPaint = new Paint();
		// 可见数量保持为奇数，使中间项居中
		if (visibleItemCount % 2 == 0) {
			visibleItemCount += 1;
		}
	}

	// 添加项目
	public void addItem(String name,Object value) {
		items.add(new HashBean(name,value));
		itemCount++;
	}
	
	//设置区数据
	public void setRegionData(List<RegionBo> list) {
		if(items!=null && items.size()>0) {
			items.clear();
		}		
		itemCount = 0;
		if(list!=null && list.size()>0) {			
			for(int i=0;i<list.size();i++) {
				this.addItem(list.get(i).getDisplayName(),list.get(i));
			}
		}
		// Layout is marked dirty but no redraw is requested here, so the new rows appear on
		// whichever draw comes next.
		needsLayout = true;
	}
	
	//设置街道数据
	public void setStreetData(List<StreetBo> list) {
		if(items!=null && items.size()>0) {
			items.clear();
		}		
		itemCount =0;
		if(list!=null && list.size()>0) {			
			for(int i=0;i<list.size();i++) {
				this.addItem(list.get(i).getName(),list.get(i));
			}
		}
		needsLayout = true;
		invalidate();
	}

	// 添加文本项目
	public void addItem(String item) {
		addItem(item,item);
	}

	// 清空项目
	public void clearItems() {
		items.clear();
		itemCount = 0;
	}

	// 设置是否循环滚动
	public void setCircle(boolean isCircle) {
		this.circular = isCircle;
	}

	// 设置字体颜色
	public boolean isCircle() {
		return circular;
	}

	public void setTextColor(int color) {
		this.textColor = color;
		invalidate();
	}

	// 设置分隔线颜色
	public void setLineColor(int color) {
		this.lineColor = color;
		invalidate();
	}

	// 设置字体大小
	public void setTextSize(float textSize) {
		this.textSize = textSize;
		textPaint.setTextSize(UseUtil.dpToPx(getContext(), textSize));
		invalidate();
	}
	//设置滑动速率
	public void setRate(int rate) {
		flingRate = rate;
	}
	/**
	 * 标记重新布局
	 */
	public void markLayoutDirty() {
		needsLayout = true;
		invalidate();
	}

	/**
	 * 重新布局
	 */
	private void updateLayout() {
		if (!needsLayout) {
			return;
		}
		viewWidth = getWidth();
		centerX = viewWidth / 2;
		viewHeight = getHeight();

		// Example: 250 px of content height with 5 visible rows gives itemHeight 50.
		itemHeight = (viewHeight - getPaddingTop() - getPaddingBottom()) / visibleItemCount;//子项高度.
		totalHeight = itemCount * itemHeight;//总高度
		int realHeight = getRealHeight();
		// Continuing the example with 10 items: totalHeight 500 and minScrollY = -(500 - 3·50) =
		// -350, where -350/-50 + 2 = 9 puts the last item in the middle row. maxScrollY = 100 puts
		// item 0 there.
		minScrollY = -(realHeight - ((visibleItemCount + 1) / 2) * itemHeight);
		maxScrollY = ((visibleItemCount - 1) / 2) * itemHeight;

		itemHeightF = itemHeight;
		// The two divider lines sit half a row above and below the vertical centre of the padded
		// area, bracketing the middle row.
		topLineY = (viewHeight - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop() - itemHeightF / 2;
		bottomLineY = (viewHeight - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop() + itemHeightF / 2;

		// Opaque white at the edges, semi-transparent at the dividers and fully transparent
		// between them, so rows fade out away from the centre while the middle row stays clear.
		int colors[] = new int[] { 0xFFFFFFFF, 0xAAFFFFFF, 0x00FFFFFF, 0x00FFFFFF, 0xAAFFFFFF, 0xFFFFFFFF };
		float positions[] = new float[] { 0, topLineY / viewHeight, topLineY
								/ viewHeight, bottomLineY / viewHeight,
								bottomLineY / viewHeight, 1 };
		bgShader = new LinearGradient(0, 0, 0, viewHeight, colors,positions, Shader.TileMode.REPEAT);
		shaderPaint.setShader(bgShader);
		needsLayout = false;
	}

	// 自动滚动计算
	@Override
    public void computeScroll() {
        // While the settle animation runs, each frame takes the scroller's current Y and
        // invalidates, which triggers the next computeScroll until the scroller reports it is
        // done.
        if (scroller.computeScrollOffset()) {
            // 假如正在滚动则一直调用
        	scrollOffset = scroller.getCurrY();
            invalidate();
        }
        super.computeScroll();
    }

	public void setScroll(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		updateLayout();
		// 刷新时滚动到指定位置
		if (pendingCenterIndex >= 0) {
			// Places the requested index in the middle row, for example index 7 with 5 rows gives
			// -(7 - 2)·50 = -250, showing items 5 to 9.
			scrollOffset = -(pendingCenterIndex - (visibleItemCount - 1) / 2) * itemHeight;
			pendingCenterIndex = -1;
		}
		// The cast applies to -scrollOffset before the division, so this is the index of the first
		// partially visible row.
		int indexOffset = (int) -scrollOffset / itemHeight;
		int c = 0;
		textPaint.setColor(textColor);
		// draw items
		for(int i = indexOffset ; i < (visibleItemCount + indexOffset + 2) ; i++ ){
			// Java's remainder keeps the sign of scrollOffset. With offset 60 and rows of 50,
			// indexOffset is -1 and row 0 starts at y = 10. With -275, indexOffset is 5 and row 0
			// starts at -25, half hidden.
			float itemOffset = (c * itemHeight) + (scrollOffset % itemHeight);
			if(i >= 0 && i < itemCount){
				// 绘制文本
				canvas.drawText(items.get(i).name,
						centerX,
						getTextBaseline(textPaint,itemOffset,itemHeight),
						textPaint);
			}else if(circular){
				try {
					// Out-of-range indices wrap into the list, for example -1 with 10 items
					// becomes 9. With no items the modulo throws, the catch swallows it and
					// nothing is drawn.
					canvas.drawText(items.get(i % itemCount >= 0? i % itemCount : i % itemCount + itemCount).name,
							centerX,
							getTextBaseline(textPaint,itemOffset,itemHeight),
							textPaint);
				}catch (Exception ignore){}
			}
			c++;
		}
		// draw line边线
		textPaint.setColor(lineColor);
		canvas.drawLine(getPaddingLeft(), topLineY, viewWidth - getPaddingRight(), topLineY, textPaint);
		canvas.drawLine(getPaddingLeft(), bottomLineY, viewWidth - getPaddingRight(), bottomLineY, textPaint);
		// draw bg
		shaderPaint.setShader(bgShader);
		canvas.drawRect(0, 0, viewWidth, viewHeight, shaderPaint);
		
	}

	public int refreshItemCount(boolean force) {
		// force为true时将子项总数量同步为当前列表大小
		if (force) {
			// Without force only the list size is reported; itemCount, which drawing and
			// getCenterItem rely on, is left unchanged.
			itemCount = items.size();
		}
		return items.size();
	}

	public void setCenterItem(int index) {
		// Out-of-range indices are ignored, though a redraw is still requested.
		if (index >= 0 && index < itemCount) {
			pendingCenterIndex = index;
		}
		invalidate();
	}

	public void setCenterItem(String targetItemText) {
		int count = items.size();
		for (int i = 0; i < count; i++) {
			// The first item whose name matches wins; when nothing matches, neither the pending
			// index nor the view changes.
			if(targetItemText.equals(items.get(i).name)){
				pendingCenterIndex = i;
				invalidate();
				return;
			}
		}
	}

	// 获取中间项
	public Object getCenterItem() {
		
		int centerIndex = 0;
		// A pending index has not been applied to scrollOffset yet, so it is returned directly.
		if(pendingCenterIndex >= 0){
			centerIndex = (int) pendingCenterIndex;
			return items.get(centerIndex).value;
		}else{
			boolean animating = !scroller.isFinished();
			if(animating){
				// 动画进行中时按最终位置计算中间项
				scrollOffset = scroller.getFinalY();
			}
			// 修复滚动后居中
			int offsetRem = (int) scrollOffset % itemHeight;
			
			if(Math.abs(offsetRem) > itemHeight/2){
				if(scrollOffset < 0){
					scrollOffset = scrollOffset - itemHeight - offsetRem;
				}else{
					scrollOffset = scrollOffset + itemHeight - offsetRem;
				}
			}else{
				scrollOffset = scrollOffset - offsetRem;
			}
			if(!animating){
				// When idle, the scroller is stopped and the snapped offset is redrawn at once.
				scroller.forceFinished(true);
			}
			invalidate();
			
			if(circular){
				if(scrollOffset < minScrollY || scrollOffset > maxScrollY){
					if(itemCount > 0){
						// Past the bounds the wheel has wrapped, so the index is taken modulo
						// itemCount. Example: offset 200, 10 items, 5 rows gives -4 + 2 = -2, then
						// 8.
						int wrapped = (int) (-scrollOffset / itemHeight + (visibleItemCount - 1) / 2) % itemCount;
						centerIndex = wrapped < 0 ? wrapped + itemCount : wrapped;
					}
				}else{
					// 居中的item
					centerIndex = (int) (-scrollOffset / itemHeight + (visibleItemCount - 1) / 2);
				}
			}else{
				float centerIndexN = -scrollOffset / itemHeight + (visibleItemCount - 1) / 2;
				// Without wrapping, the offset is clamped to the bounds and the first or last item
				// is reported.
				if(scrollOffset < minScrollY){
					scrollOffset = minScrollY;
					centerIndex = itemCount - 1;
				}else if(scrollOffset >= maxScrollY){
					scrollOffset = maxScrollY;
					centerIndex = 0;
				}else{
					// 居中的item
					centerIndex = Math.round(centerIndexN);
				}
			}
		}
		// An empty wheel yields null.
		return itemCount > 0? items.get(centerIndex).value:  null;
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the view receiving the whole gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	downTime = System.currentTimeMillis();
	        	
	        	downTouchY = event.getRawY();
	        	lastTouchY = downTouchY;

	        	if(scrollListener != null){
	        		scrollListener.onScrollStart();
	            }
	        	
	            break;
	        case MotionEvent.ACTION_MOVE:
	            float eventY = event.getRawY();	            
	            float moveY = eventY - lastTouchY;
	            // Each move applies only the delta since the previous event, so the content tracks
	            // the finger one-to-one.
	            scrollBy(moveY);
	            lastTouchY = eventY;
	            break;
	        case MotionEvent.ACTION_UP:
	        	settleScroll();
	            invalidate();
	            break;
        }
        return true;
    }
	
	private int getRealHeight() {
		if (totalHeight == 0) {
			totalHeight = itemCount * itemHeight;
		}
		return totalHeight;
	}

	/**
     * 根据当前的滚动情况状态，判断应该如何滚动到合适的位置。
     */
    private void settleScroll() {
    	if(!circular){
			// Without wrapping, a release past the bottom bound animates back to minScrollY over
			// 400 ms before reporting.
			if(scrollOffset < -(getRealHeight() - ((visibleItemCount + 1) / 2) * itemHeight)){
				scroller.startScroll(0, (int)scrollOffset, 0, -getRealHeight() + (visibleItemCount + 1) / 2 * itemHeight  - (int)scrollOffset, 400);
		    	if(scrollListener != null)
		    		scrollListener.onScrollStop(getCenterItem());
				return;
			}
		}
    	if(!circular){
			if(scrollOffset > ((visibleItemCount -1 )/ 2) * itemHeight){
				scroller.startScroll(0, (int)scrollOffset, 0, (visibleItemCount - 1)/ 2 * itemHeight - (int)scrollOffset, 400);
		    	if(scrollListener != null)
		    		scrollListener.onScrollStop(getCenterItem());
		    	return;
			}
		}
		
	    long time = System.currentTimeMillis();
		// A fling needs a release within 250 ms of the press and a travel of at least half a row;
		// anything else only snaps.
		if((time - downTime) <= 250 && !(Math.abs(lastTouchY - downTouchY) < (itemHeight / 2))){
			// The target adds flingRate times the finger speed in px/ms and truncates to whole
			// rows. Example: offset -100, a 600 px upward drag in 100 ms, rate 10 gives -100 +
			// 10·(-6) = -160, then -3 rows, -150.
			int dist = (int) (((scrollOffset + (flingRate * (lastTouchY - downTouchY)) /(time - downTime))) / itemHeight) * itemHeight;
			if(circular){
				scroller.startScroll(0, (int)scrollOffset, 0, (int) (dist - scrollOffset), 400);
			}else{
				if(dist < minScrollY)
					dist = minScrollY;
				else if(dist > maxScrollY)
					dist = maxScrollY;
				scroller.startScroll(0, (int)scrollOffset, 0, (int) (dist - scrollOffset), 400);
			}
	    	
			if(scrollListener != null)
				scrollListener.onScrollStop(getCenterItem());
		}else{
			// 修复滚动后居中
			int offsetRem = (int) scrollOffset % itemHeight;
			
			if(Math.abs(offsetRem) > itemHeight/2){
				if(scrollOffset < 0){
					scroller.startScroll(0, (int)scrollOffset, 0, (int)(-itemHeight - offsetRem));
				}else{
					scroller.startScroll(0, (int)scrollOffset, 0, (int)(itemHeight - offsetRem));
				}
			}else{
				scroller.startScroll(0, (int)scrollOffset, 0, (int)(-offsetRem));
			}
	    	if(scrollListener != null)
	    		scrollListener.onScrollStop(getCenterItem());
		}
    }

    /**
     * 滚动内容
     *
     * @param offsetY 要滚动的偏移量
     */
    private void scrollBy(float offsetY) {
		scrollOffset += offsetY;
		invalidate();
    }

    /**
	 * 获取文本的baseline的y坐标
     *
     * @param paint        画笔
     * @param itemTop      item的top的y坐标
     * @param itemHeight   item的高度
     */
    private float getTextBaseline(Paint paint, float itemTop, float itemHeight) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Equivalent to itemTop + itemHeight/2 - (top + bottom)/2. Because top is negative and
        // bottom positive, this centres the glyph box vertically in the row.
        return (itemTop * 2 + itemHeight - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
    }
    
    /**
     * 获取子项的baseline的y坐标
     *
     * @param index      要获取的子项的索引
     */
    private float getItemBaselineY(int index) {
        return getTextBaseline(textPaint, index * itemHeight, itemHeight);
    }

	/**
	 * Holds the text drawn for a row together with the object returned when that row is centred.
	 */
	private class HashBean {
		public String name = null;
		public Object value = null;

		public HashBean(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}
}
