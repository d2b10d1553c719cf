/*
 * A GridView whose items are reordered by long-press dragging. A press on a valid cell at or
 * beyond topCount schedules longPressRunnable after dragResponseMs. When it fires, the cell is
 * hidden and a translucent, untouchable snapshot of it is added to the WindowManager. During the
 * drag, onTouchEvent moves that snapshot, reorderItems reports each position change to
 * OnChanageListener and moves the hidden placeholder, and scrollRunnable keeps scrolling while the
 * finger stays in the top or bottom quarter. Lifting or cancelling removes the snapshot and shows
 * the cell again; this class never edits the adapter data itself.
 */
package com.eltaria.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class DragGridView extends GridView {

    /**
     * Adapter position of the cell that currently stands in for the dragged item; it is set on
     * ACTION_DOWN and advanced by reorderItems.
     */
    private int dragPosition;
    //主窗体位置的坐标
    private WindowManager.LayoutParams windowParams;
    //窗体管理类
    private WindowManager windowManager;
    Bitmap dragBitmap;
    // 默认为300ms
    private long dragResponseMs = 300;
    // 是否正在拖拽，默认不是
    boolean isDragging = false;
    //开始的X轴
    int downX;
    //开始的Y轴
    int downY;
    //移动的X轴
    int moveX;
    //移动的Y轴
    int moveY;
    //界限的上边界
    int upperBound;
    //界限的下边界
    int lowerBound;
    //按下的View
    View dragChild = null;
    //前topCount个不可移动
    public int topCount = 1;
    /**
     * Bound to the thread that builds the view; it both delays the long press and repeats the
     * auto-scroll.
     */
    Handler handler = new Handler();
    //震动器
    Vibrator vibrator;
    //拖动的View
    public ImageView dragImageView;
    // 状态栏的高度
    private int statusBarHeight;
    // 移动对象的当前位置与移动的点的偏移量
    private int touchOffsetX;
    private int touchOffsetY;
    // 移动对象的截屏位置与RawX,RawY的偏移量
    private int rawOffsetX;
    private int rawOffsetY;

    private OnChanageListener listener;

    /**
     * Runs dragResponseMs after ACTION_DOWN unless an up, a cancel or a move outside the pressed
     * cell removed it first. It relies on the dragChild and dragBitmap captured on that down
     * event.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isDragging = true;
            vibrator.vibrate(50);
            dragChild.setVisibility(INVISIBLE);
            createDragView(dragBitmap, downX, downY);
        }
    };

    /**
     * Auto-scroll loop that reposts itself every 25ms while moveY is outside the middle band.
     * Example: with a height of 800, upperBound is 200 and lowerBound is 600, so moveY 650 scrolls
     * down 20px per tick and moveY 150 scrolls up 20px per tick.
     */
    Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            int offset = 0;
            if (moveY > lowerBound) {
                offset = 20;
                //25ms后继续滚动20px
                handler.postDelayed(scrollRunnable, 25L);
            } else if (moveY < upperBound) {
                offset = -20;
                //25ms后继续滚动20px
                handler.postDelayed(scrollRunnable, 25L);
            } else {
                // Back in the middle band, this clears any pending repost so scrolling stops.
                handler.removeCallbacks(scrollRunnable);
            }
            // Re-checks the cell under the finger on every tick, because scrolling moves cells
            // beneath a finger that is held still.
            reorderItems(moveX, moveY);
            //滚动列表
            smoothScrollBy(offset, 10);
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getStatusBarHeight casts the context to Activity, so this view must be created with an
     * Activity context or construction throws ClassCastException.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //震动效果
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        //主窗体位置的管理类
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        //获取状态栏高度值
        statusBarHeight = getStatusBarHeight(context);
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.listener = listener;
    }


    public interface OnChanageListener {
        public void onChange(int from, int to);
    }

    /**
     * 设置不可移动个数 从第一个开始
     */
    public void setTopCount(int count) {
        topCount = count;
    }


    /**
     * 设置响应拖拽的毫秒数，默认是300毫秒
     */
    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMs = dragResponseMS;
    }

    /**
     * 重写分发事件处理触摸滑动事件与单击事件的冲突
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            //判断是不是按下的事件
            case MotionEvent.ACTION_DOWN: {
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                //触屏点对应的childView 的位置
                dragPosition = pointToPosition(downX, downY);

                // Touches between cells or past the last item leave the drag state unchanged and
                // simply pass through.
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }

                //使用Handler延迟执行实现长按拖拽功能
                if (dragPosition >= topCount) {
                    // Cells in the first topCount positions still get a snapshot below but never
                    // start a drag; with topCount 1, position 0 stays fixed.
                    handler.postDelayed(longPressRunnable, dragResponseMs);
                }

                //获取点击得到的childView
                dragChild = getChildAt(dragPosition - getFirstVisiblePosition());
                touchOffsetY = downY - dragChild.getTop();
                touchOffsetX = downX - dragChild.getLeft();

                // 主窗口位置的偏移量
                rawOffsetX = (int) (ev.getRawX() - downX);
                rawOffsetY = (int) (ev.getRawY() - downY);

                //设置滚动的上下界限
                upperBound = getHeight() / 4;
                // The bounds are fixed at the down event, so scrollRunnable compares later finger
                // positions against the height the grid had at that moment.
                lowerBound = getHeight() * 3 / 4;

                //根据按下View的缓存生成拖拽用的bitmap
                dragChild.setDrawingCacheEnabled(true);
                // The drawing cache is copied before destroyDrawingCache, so the snapshot survives
                // when the cache is freed.
                dragBitmap = Bitmap.createBitmap(dragChild.getDrawingCache());
                dragChild.destroyDrawingCache();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                //取消长按执行任务
                handler.removeCallbacks(longPressRunnable);
                //取消移动执行的任务
                handler.removeCallbacks(scrollRunnable);
                // dragImageView exists only once a drag has started. Hiding it here happens before
                // super dispatches to onTouchEvent, where finishDrag removes it.
                if (dragImageView != null) {
                    dragImageView.setVisibility(View.GONE);
                    //使其显示
                    dragChild.setVisibility(View.VISIBLE);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int moveXTemp = (int) ev.getX();
                int moveYTemp = (int) ev.getY();
                //如果移动后不在本View内则取消长按事件
                if (!isInsideView(dragChild, moveXTemp, moveYTemp)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /*
       * 判断点是否在按下View内部
       */
    private boolean isInsideView(View v, int x, int y) {
        if (v == null) return false;

        int top = v.getTop();
        int left = v.getLeft();
        return !(x < left || x > (left + v.getWidth())
                || y < top || y > (top + v.getHeight()));
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //如果是已经处于编辑模式
        if (isDragging && dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    //更新拖拽图片的位置
                    updateDragPosition(moveX, moveY);
                    break;
                    //如果手指已经Up则完成一次拖动
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // isDragging is cleared after finishDrag, and the case then falls into
                    // default, which only breaks.
                    finishDrag();
                    isDragging = false;
                }
                default: {
                    break;
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }


    /**
     * 通过的是bitmap，创造出窗口的视图
     */
    private void createDragView(Bitmap bitmap, int x, int y) {
        // 设定窗体位置参数
        windowParams = new WindowManager.LayoutParams();
        // 设定像素格式为半透明
        windowParams.format = PixelFormat.TRANSLUCENT;
        // 设定是从左上角作为绝对坐标
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 设定窗体X， Y位置
        windowParams.x = x - touchOffsetX + rawOffsetX;
        // Example: a cell with left edge 100 pressed at x 130 gives touchOffsetX 30, and with rawX
        // 150, rawOffsetX is 20. The window x is then 130 - 30 + 20 = 120, the cell's left edge on
        // screen. The y value is computed the same way and also subtracts statusBarHeight.
        windowParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        // 设定透明度
        windowParams.alpha = 0.55f;
        // 设定自身所需的尺寸
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设定为非聚焦模式并且不处理触摸消息
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | windowParams.FLAG_NOT_TOUCHABLE;
        // 初始化拖动视图
        dragImageView = new ImageView(getContext());
        // 设定需要显示图像
        dragImageView.setImageBitmap(bitmap);
        // 显示拖动视图
        windowManager.addView(dragImageView, windowParams);
    }

    /**
     * 移除DragView
     */
    private void removeDragView() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 根据手指的移动更新DragView的位置
     */
    private void updateDragPosition(int x, int y) {
        windowParams.x = x - touchOffsetX + rawOffsetX;
        windowParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        // Every move repositions the snapshot window in screen coordinates, using the offsets
        // captured on the down event.
        windowManager.updateViewLayout(dragImageView, windowParams);

        //边界位置则交换position
        reorderItems(x, y);
        //view边界后向上或者向下移动
        handler.removeCallbacks(scrollRunnable);
        // Removing any pending scrollRunnable before posting keeps a single scroll loop running,
        // however many moves arrive.
        handler.post(scrollRunnable);
    }

    /**
     * 交换item
     */
    final void reorderItems(int x, int y) {
        //将获取触摸到的childView 在该view中的position

        int tempPosition = pointToPosition(x, y);
        //如果不是自己，或者是有效的点
        if (tempPosition != dragPosition && tempPosition != AdapterView.INVALID_POSITION) {
            // Positions below topCount are never drop targets, so the fixed leading items keep
            // their places.
            if (tempPosition >= topCount) {
                if (listener != null) {
                    // The listener is called before dragPosition changes, so from is the old slot
                    // and to is the new one; moving from 3 to 2 calls onChange(3, 2).
                    listener.onChange(dragPosition, tempPosition);
                }
                //设置其为不显示
                getChildAt(tempPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);
                // The previous slot may have scrolled off screen, where getChildAt returns null.
                View previousChild = getChildAt(dragPosition - getFirstVisiblePosition());
                if (previousChild != null)
                    previousChild.setVisibility(View.VISIBLE);
                dragPosition = tempPosition;
            }
        }
    }

    /**
     * 结束拖拽操作
     */
    private void finishDrag() {
        // Shows the cell at the final drag position, which was left invisible as the placeholder.
        View firstChild = getChildAt(dragPosition - getFirstVisiblePosition());
        if (firstChild != null)
            firstChild.setVisibility(VISIBLE);
        //完成拖位置更换操作后删除之前的Drag View
        removeDragView();
    }

    /**
     * 获得状态栏高的高度
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // frame.top is the top of the window's visible display area. When it is 0, the height is
        // read instead from the internal dimen resource through reflection.
        int statusBarHeight = frame.top;

        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(
                        x);
            } catch (Exception e) {
                // Reflection failures are only printed, which leaves the height at 0.
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

}
