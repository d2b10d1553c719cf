/*
 * Shows one advertisement page with an image and a title taken from fragment arguments, and opens
 * the attached news item when the page is tapped. newInstance packs the values into a Bundle, and
 * onCreate reads them back and builds image options that cache in memory and on disk. onCreateView
 * inflates the layout and binds the view fields through ButterKnife. onStart fills those views,
 * and onDestroyView unbinds them.
 */
package com.eltaria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eltaria.utils.UseUtil;
import com.gmedia.dayooapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bean.NewsBo;

public class AdFragment extends BaseFragment implements View.OnClickListener {

    ImageView adImage;
    TextView titleText;
    FrameLayout allLayout;

    private String imageUrl = "";
    private String title = "";
    private String url = "";
    private NewsBo newsBo;
    private DisplayImageOptions imageOptions;

    public static AdFragment newInstance(String imgUrl, String title, String description, NewsBo newsBo) {
        AdFragment fragment = new AdFragment();
        Bundle args = new Bundle();
        args.putString("imgUrl", imgUrl);
        args.putString("title", title);
        args.putString("description", description);
        // The news item travels through the Bundle in serialized form and is restored in onCreate
        // for the click handler.
        args.putSerializable("newsBo", newsBo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageUrl = getArguments().getString("imgUrl");
            url = getArguments().getString("url");
            title = getArguments().getString("title");
            newsBo = (NewsBo) getArguments().getSerializable("newsBo");
        }
        // Built once per fragment instance and reused on each onStart.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        ButterKnife.inject(this, view);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views are filled here rather than in onCreateView, so they are set again each time
        // the fragment starts. The bound fields are only valid between inject and reset.
        imageLoader.displayImage(imageUrl, adImage, imageOptions);
        titleText.setText(title);
        allLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds after the parent has torn down the view, so the fields no longer point at
        // destroyed views.
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        // A click anywhere on the whole layout opens the same news item; the clicked view is not
        // checked.
        UseUtil.openNewsDefault(requireContext(), newsBo);

    }
}
