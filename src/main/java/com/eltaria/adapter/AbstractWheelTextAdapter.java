package com.eltaria.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Abstract Wheel adapter. 为TextView提供常见功能。
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    // Text settings
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = 22;
    private int gravity = Gravity.CENTER;

    // Layout params
    protected Context context;
    protected LayoutInflater inflater;

    // Items resources
    protected int itemResourceId;
    protected int textViewResourceId;

    protected int emptyItemResourceId;

    /**
     * A value of 0 means "no resource". createItemView returns null for it, and as a text view ID
     * it means the item view itself must be the TextView.
     */
    protected static final int NO_RESOURCE = 0;
    /**
     * A value of -1 makes createItemView build a plain TextView in code. Only views built this way
     * get configureTextView styling.
     */
    public static final int NEW_TEXT_VIEW = -1;

    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    public static final int EMPTY_TEXT_COLOR = 0xFF700070;
    public static final int DEFAULT_TEXT_SIZE = 22;

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 构造函数使用默认的单项资源(id)创建新的textview, 使用内置的资源
     *
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        // Items become plain TextViews, so getTextView uses the item view itself as the label.
        this(context, NEW_TEXT_VIEW);
    }

    /**
     * 构造函数使用默认的文本视图资源(id)
     *
     * @param context        the current context
     * @param itemResourceId the resource ID for a layout file containing a TextView to use when instantiating items views
     */
    protected AbstractWheelTextAdapter(Context context, int itemResourceId) {
        // With NO_RESOURCE as the text view ID, the root of the inflated layout must itself be a
        // TextView.
        this(context, itemResourceId, NO_RESOURCE);
    }


    /**
     * 创建wheel text adapter
     *
     * @param context             the current context
     * @param itemResourceId      the resource ID for a layout file containing a TextView to use when instantiating items views
     * @param textViewResourceId  the resource ID for a text view in the item layout
     */
    protected AbstractWheelTextAdapter(Context context, int itemResourceId, int textViewResourceId) {
        this.context = context;
        this.itemResourceId = itemResourceId;
        this.textViewResourceId = textViewResourceId;

        // The inflater is used for any item or empty resource other than -1 and 0.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 返回要在滚轮中显示的项文本
     *
     * @param index the item index
     * @return the item text or null
     */
    protected abstract CharSequence getItemText(int index);

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getItemResourceId() {
        return itemResourceId;
    }

    public void setItemResourceId(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public int getTextViewResourceId() {
        return textViewResourceId;
    }

    public void setTextViewResourceId(int textViewResourceId) {
        this.textViewResourceId = textViewResourceId;
    }

    public int getEmptyItemResourceId() {
        return emptyItemResourceId;
    }

    public void setEmptyItemResourceId(int emptySourceId) {
        emptyItemResourceId = emptySourceId;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0..getItemsCount()-1 returns null rather than throwing.
        if (index >= 0 && index < getItemsCount()) {
            // A recycled view is reused as is, so it must have been built from the same
            // itemResourceId.
            if (convertView == null) {
                convertView = createItemView(itemResourceId, parent);
            }
            TextView textView = getTextView(convertView, textViewResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                // Null text is shown as empty, so a recycled view does not keep the previous
                // item's text.
                if (text == null) {
                    text = "";
                }

                textView.setText(text);

                // Views inflated from a layout keep their XML styling. Only code-built TextViews
                // get the color, size and gravity set here.
                if (itemResourceId == NEW_TEXT_VIEW) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }

    @Override
    public View getDropDownView(View convertView, ViewGroup parent) {
        // emptyItemResourceId starts at 0 (NO_RESOURCE), so this returns null until
        // setEmptyItemResourceId is called.
        if (convertView == null) {
            convertView = createItemView(emptyItemResourceId, parent);
        }

        if (emptyItemResourceId == NEW_TEXT_VIEW && convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }

        return convertView;
    }

    /**
     * TextView.setTextSize(float) takes scaled pixels. The padding of 10 is in raw pixels, and
     * long text is cut to one line ending in an ellipsis.
     */
    protected void configureTextView(TextView textView) {
        textView.setTextColor(textColor);
        textView.setGravity(gravity);
        textView.setTextSize(textSize);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLines(1);
        textView.setPadding(0, 10, 0, 10);
    }

    /**
     * 从给定的视图中获取textview
     *
     * @param view           the item layout
     * @param textResourceId the TextView resource ID, if any
     * @return the wheel TextView
     */
    public TextView getTextView(View view, int textResourceId) {
        try {
            // If the ID is NO_RESOURCE and the view is not a TextView, this returns null, and
            // getItem then leaves the view without text.
            if (textResourceId == NO_RESOURCE && view instanceof TextView) {
                return (TextView) view;
            } else if (textResourceId != NO_RESOURCE) {
                return (TextView) view.findViewById(textResourceId);
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return null;
    }

    /**
     * 将项目视图创建方法创建成文本视图或加载布局。当itemResourceId得到一个特殊的值时，这个方法创建一个新的TextView。否则，将从内涂布件中获取布局
     *
     * @param resource a resource ID or NEW_TEXT_VIEW or NO_RESOURCE
     * @param parent   the parent view which contains the created view
     * @return the view for item to display
     */
    public View createItemView(int resource, ViewGroup parent) {
        switch (resource) {
            case NEW_TEXT_VIEW:
                return new TextView(context);

            case NO_RESOURCE:
                return null;
        }
        // Any value other than -1 and 0 is inflated as a layout. The parent supplies layout
        // params, but the view is not attached to it.
        return inflater.inflate(resource, parent, false);
    }
}
