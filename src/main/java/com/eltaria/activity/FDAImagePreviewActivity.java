/*
 * Full-screen pager that previews a set of images, one FDAImagePreviewFragment per URL, opened at
 * a chosen index. start packs the URLs into a single comma-separated extra. initView splits them,
 * builds the fragments and fills the pager, and the back button finishes the activity.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eltaria.adapter.FragmentViewPagerAdapter;
import com.eltaria.fragment.FDAImagePreviewFragment;
import com.gmedia.dayooapp.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FDAImagePreviewActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageButton backButton;

    private List<String> imageUrls;

    private List<Fragment> fragments = new LinkedList<>();
    private int position = 0;

    /**
     * images must be one comma-joined string of URLs, so a URL that contains a comma becomes two
     * pages; position is the zero-based page shown first.
     */
    public static void start(Context context, String images, int position) {
        Intent starter = new Intent(context, FDAImagePreviewActivity.class);
        starter.putExtra("images", images);
        starter.putExtra("position", position);
        context.startActivity(starter);
    }

    @Override
    protected void initData() {
        super.initData();
        viewPager = (ViewPager) findViewById(R.id.fda_view_pager);
        backButton = (ImageButton) findViewById(R.id.ib_back);
    }

    @Override
    protected void initView() {
        super.initView();
        // parseIntent must run before loadFragments, which reads imageUrls; both rely on the views
        // bound in initData.
        parseIntent();

        backButton.setOnClickListener(this);

        loadFragments(imageUrls);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // String.split drops trailing empty pieces: "a.jpg,b.jpg," gives two URLs, and with
        // position 1 the pager opens on b.jpg.
        imageUrls = Arrays.asList(intent.getStringExtra("images").split(","));
        position = intent.getIntExtra("position", 0);
    }

    private void loadFragments(List<String> imageUrls) {
        for (String url : imageUrls) {
            FDAImagePreviewFragment fragment = FDAImagePreviewFragment.newInstance(url);
            fragments.add(fragment);
        }
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With the offscreen limit equal to the page count, every fragment stays alive once
        // created, so swiping back does not rebuild a page.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.ib_back) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fdaimage_preview;
    }
}
