/*
 * Shows a single image loaded from a URL that newInstance stores in the fragment's arguments and
 * initData reads back once the view is bound.
 */
package com.eltaria.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

/**
 * @description (图片预览fragment)
 */
public class FDAImagePreviewFragment  extends BaseFragment {

    private String imageUrl;

    private ImageView imageView;

    /**
     * The "imgUrl" key must match the key read in initData, or the image URL is lost.
     */
    public static FDAImagePreviewFragment newInstance(String url) {
        FDAImagePreviewFragment fragment = new FDAImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fdaimage_preview;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        super.onRootViewInflated(rootView);
        imageView = rootView.findViewById(R.id.fda_image_preview_imageview);
    }


    @Override
    protected void initData() {
        super.initData();
        // Without arguments, imageUrl stays null and the loader is given null.
        if (arguments != null) {
            imageUrl = arguments.getString("imgUrl");
        }
        ImageLoaders.Companion.ofFragment(this).loadString(imageUrl).into(imageView);
    }
}
