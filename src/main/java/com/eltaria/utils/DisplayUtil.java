package com.eltaria.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Reads the screen width in pixels from the context's display metrics, and sets the alpha of an
 * activity's whole window.
 */
public class DisplayUtil {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 设置窗口背景透明度，1为不透明
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Values below 1 dim the whole window, so the caller must set 1 again to undo it.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
