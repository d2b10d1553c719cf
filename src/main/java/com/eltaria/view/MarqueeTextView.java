/*
 * A TextView that always reports itself as focused. TextView runs marquee scrolling only for a
 * focused view, so the marquee keeps going without real focus.
 */
package com.eltaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义的跑马灯控件,实现跑马灯
 */
public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
