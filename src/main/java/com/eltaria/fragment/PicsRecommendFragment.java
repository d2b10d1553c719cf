/*
 * Fills four fixed slots with the first four items of a serialized news list, showing image and
 * title. Slot n is made visible and filled only when the list has at least n items, and any items
 * after the fourth are ignored. Tapping a slot opens the item at the same index through
 * UseUtil.openNewsDefault.
 */
package com.eltaria.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.NewsBo;
import com.eltaria.utils.NetUtils;
import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.velneria.baseblock.util.image.ImageLoaders;

import java.io.Serializable;
import java.util.List;

/**
 * 图片推荐(最多四条)
 */

public class PicsRecommendFragment extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments.
     */
    private List<NewsBo> newsList;

    private RelativeLayout layoutFirst, layoutSecond, layoutThird, layoutFourth;
    private ImageView imgFirst, imgSecond, imgThird, imgFourth;
    private TextView textFirst, textSecond, textThird, textFourth;

    public static PicsRecommendFragment newInstance(List<NewsBo> newsList) {
        PicsRecommendFragment fragment = new PicsRecommendFragment();
        Bundle bundle = new Bundle();
        // The cast needs the list passed in to be Serializable, as ArrayList is, or
        // putSerializable cannot store it.
        bundle.putSerializable("news", (Serializable) newsList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pics_recommend;
    }

    @Override
    protected void onRootViewInflated(View view) {
        super.onRootViewInflated(view);
        layoutFirst = (RelativeLayout) view.findViewById(R.id.layout_first);
        layoutSecond = (RelativeLayout) view.findViewById(R.id.layout_second);
        layoutThird = (RelativeLayout) view.findViewById(R.id.layout_third);
        layoutFourth = (RelativeLayout) view.findViewById(R.id.layout_fourth);

        imgFirst = (ImageView) view.findViewById(R.id.img_first);
        imgSecond = (ImageView) view.findViewById(R.id.img_second);
        imgThird = (ImageView) view.findViewById(R.id.img_third);
        imgFourth = (ImageView) view.findViewById(R.id.img_fourth);

        textFirst = (TextView) view.findViewById(R.id.text_first);
        textSecond = (TextView) view.findViewById(R.id.text_second);
        textThird = (TextView) view.findViewById(R.id.text_third);
        textFourth = (TextView) view.findViewById(R.id.text_fourth);
    }


    @Override
    protected void initData() {
        super.initData();
        if (arguments != null) {
            newsList = (List<NewsBo>) arguments.getSerializable("news");
        }
        // All four slots send their clicks to onClick, which picks the item by view id.
        layoutFirst.setOnClickListener(this);
        layoutSecond.setOnClickListener(this);
        layoutThird.setOnClickListener(this);
        layoutFourth.setOnClickListener(this);
        bindNews();
    }

    private void bindNews() {
        // Slots are only made visible here and never hidden, so the slots left unfilled keep the
        // visibility they have in the layout.
        if (newsList.size() >= 1) {
            layoutFirst.setVisibility(View.VISIBLE);

            // An empty image path skips loading, leaving the image view as the layout defines it,
            // while the title is still set.
            if (!TextUtils.isEmpty(newsList.get(0).getImage()))
                ImageLoaders.Companion.ofFragment(this).loadString(NetUtils.buildImageUrl(newsList.get(0).getImage())).into(imgFirst);
            textFirst.setText(newsList.get(0).getTitle());
        }
        if (newsList.size() >= 2) {
            layoutSecond.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(newsList.get(1).getImage()))
                ImageLoaders.Companion.ofFragment(this).loadString(NetUtils.buildImageUrl(newsList.get(1).getImage())).into(imgSecond);
            textSecond.setText(newsList.get(1).getTitle());
        }
        if (newsList.size() >= 3) {
            layoutThird.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(newsList.get(2).getImage()))
                ImageLoaders.Companion.ofFragment(this).loadString(NetUtils.buildImageUrl(newsList.get(2).getImage())).into(imgThird);
            textThird.setText(newsList.get(2).getTitle());
        }
        if (newsList.size() >= 4) {
            layoutFourth.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(newsList.get(3).getImage()))
                ImageLoaders.Companion.ofFragment(this).loadString(NetUtils.buildImageUrl(newsList.get(3).getImage())).into(imgFourth);
            textFourth.setText(newsList.get(3).getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_first: //第一条
                // These size checks match the ones in bindNews, so a tap only opens an item that
                // exists and never indexes past the end of the list.
                if (newsList != null && newsList.size() >= 1) {
                    UseUtil.openNewsDefault(getActivity(),newsList.get(0));
                }
                break;
            case R.id.layout_second:
                if (newsList != null && newsList.size() >= 2) {
                    UseUtil.openNewsDefault(getActivity(),newsList.get(1));
                }
                break;
            case R.id.layout_third:
                if (newsList != null && newsList.size() >= 3) {
                    UseUtil.openNewsDefault(getActivity(),newsList.get(2));
                }
                break;
            case R.id.layout_fourth:
                if (newsList != null && newsList.size() >= 4) {
                    UseUtil.openNewsDefault(getActivity(),newsList.get(3));
                }
                break;
        }
    }
}
