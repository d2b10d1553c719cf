/*
 * Shows a dialog that pages through a caller-supplied list of PinchImageView views in a ViewPager,
 * starting at a chosen index, and closes when any page is tapped. Every constructor ends in
 * setupViewPager, so the fields it reads must be set before that call. Only the four-argument
 * constructor supplies views; the others page through an empty list.
 */
package com.eltaria.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gmedia.dayooapp.R;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowesDialog extends Dialog {
    /**
     * Starts empty, so getCount returns 0 for constructors without a list. The four-argument
     * constructor replaces it with the caller's own list object.
     */
    private List<PinchImageView> pinchImageViews = new ArrayList<>();
    private Context dialogContext;
    private int startPosition;

    public ImageBrowesDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupViewPager();
    }

    public ImageBrowesDialog(Context context, int themeResId, List<PinchImageView> pinchImageViewList, int position) {
        super(context, themeResId);
        pinchImageViews = pinchImageViewList;
        dialogContext = context;
        // Assigned before setupViewPager passes it to setCurrentItem. In the other constructors it
        // stays 0.
        startPosition = position;
        setupViewPager();
    }

    protected ImageBrowesDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupViewPager();
    }

    private void setupViewPager() {
        setContentView(R.layout.dialog_viewpager);
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.DialogAnimStyle);
        }
        ViewPager imagePager = findViewById(R.id.viewpager);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pinchImageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The adapter hands out the caller's existing views instead of inflating new ones.
                // A view can have only one parent, so destroyItem must remove a page before the
                // pager adds it again.
                PinchImageView imageView = pinchImageViews.get(position);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // This holds because instantiateItem returns the page view itself as its key.
                return view == o;
            }
        };
        imagePager.setAdapter(adapter);
        // ViewPager clamps an out-of-range index to the pages that exist. With an empty list, no
        // page is shown.
        imagePager.setCurrentItem(startPosition);
    }
}
