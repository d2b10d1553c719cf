/*
 * Shows one live broadcast passed in the intent: its title with status, a cover image, and two
 * fragment pages, live and comments, in a ViewPager under a two-tab header. onCreate clears
 * fullscreen flags, injects views and calls initView. initView reads the broadcast, fills the
 * header and builds both fragments with the broadcast id. Tab taps and page swipes both lead to
 * selectTab, which moves the pager and restyles the labels and underlines to match.
 */
package com.eltaria.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.adapter.MainPagerAdapter;
import com.eltaria.fragment.GovernmentZhiboCommentFragment;
import com.eltaria.fragment.GovernmentZhiboFragment;
import com.eltaria.utils.NetUtils;
import com.gmedia.dayooapp.R;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

import com.bean.GovernmentZhiboBo;

/**
 * 监督服务---里已直播和直播预告
 */
public class ListZhiBoActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
	ViewPager pagerView;
	ImageButton backIBtn;
	RelativeLayout governmentZhiboCommentLayout;
	RelativeLayout governmentZhiboLayout;
	TextView governmentZhiboCommentLineText;
	TextView governmentZhiboLineText;
	TextView governmentZhiboCommentText;
	TextView governmentZhiboText;
	ImageView picImage;
	TextView titleText;

	/**
	 * Read from the passed broadcast and given to both fragments as "liveId". It stays null when
	 * no extras were passed.
	 */
	private String liveId;
	/**
	 * fragment列表
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private MainPagerAdapter pagerAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API 19 and above, the fullscreen and no-limits window flags are cleared before the
		// layout is set.
		if (Build.VERSION.SDK_INT >= 19) {
			// 取消全屏
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			localLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(localLayoutParams);

			// 取消无边界布局
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		}
		
		setContentView(R.layout.activity_list_zhibo);
		ButterKnife.inject(this);
		initView();
	}

	private void initView() {
		// 监听
		backIBtn.setOnClickListener(this);
		governmentZhiboCommentLayout.setOnClickListener(this);
		governmentZhiboLayout.setOnClickListener(this);

		// 获取传递数据
		Bundle bundle = getIntent().getExtras();
		if(bundle == null){
			// finish only schedules the close, so the code after the else still builds both
			// fragments, with a null liveId.
			finish();
		}else{
			GovernmentZhiboBo bo = (GovernmentZhiboBo) bundle.getSerializable("gov");

			liveId = bo.getId();		// 直播id

			// 直播状态
			switch (bo.getStatus()){
				// Status 0, 1 and 2 add not-started, live or ended text on a second line. Any
				// other value leaves the title unset.
				case 0:
					titleText.setText(bo.getTitle() + "\n"+getResources().getString(R.string.text_zhibo_no_start));
					break;
				case 1:
					titleText.setText(bo.getTitle() + "\n"+getResources().getString(R.string.text_zhibo_live_in));
					break;
				case 2:
					titleText.setText(bo.getTitle() + "\n"+getResources().getString(R.string.text_zhibo_live_end));
					break;
			}
		
			
			// 设置图片宽度
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();

			// The image spans the screen width, with three tenths of it as height. Integer
			// division runs first: a width of 1080 gives 1080 / 10 * 3 = 324.
			FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(width, width / 10 * 3);
        	picImage.setScaleType(ImageView.ScaleType.FIT_XY);		// 图片铺满全屏
            picImage.setLayoutParams(pa);
            imageLoader.displayImage(NetUtils.getFullUrl(bo.getImage()), picImage);
		}

		// 互动
		GovernmentZhiboCommentFragment zhiBoCommentFragment = new GovernmentZhiboCommentFragment();
		// 直播
		GovernmentZhiboFragment zhiBoFragment = new GovernmentZhiboFragment();
		// fragment传参
		Bundle zhibo = new Bundle();
		// One Bundle is shared by both fragments, so they receive the same liveId.
		zhibo.putString("liveId",liveId);
		zhiBoCommentFragment.setArguments(zhibo);
		zhiBoFragment.setArguments(zhibo);

		// 添加fragment
		fragments.add(zhiBoFragment);
		// The order sets the page indices: 0 is the live fragment and 1 the comment fragment,
		// matching the cases in selectTab.
		fragments.add(zhiBoCommentFragment);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		// 设置页面适配
		pagerView.setAdapter(pagerAdapter);
		// 设置缓存的页面数量
		pagerView.setOffscreenPageLimit(fragments.size());
		// Page selections arrive in onPageSelected, which restyles the tabs to match.
		pagerView.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backIBtn){
			// 返回
			finish();
		}
		
		if(v == governmentZhiboCommentLayout){
			// 互动
			pagerView.setCurrentItem(1);
			selectTab(1);
		}
		if(v == governmentZhiboLayout){
			// 直播
			selectTab(0);
			pagerView.setCurrentItem(0);
		}
	}
	
	@TargetApi(21)
    private void selectTab(int position) {
        // Changing the item fires onPageSelected, which calls selectTab again with the same index,
        // so the styling runs twice with the same result.
        pagerView.setCurrentItem(position);
        switch (position) {
            case 0:
            	// The chosen tab gets the pressed colour on its underline and label, and the other
            	// goes back to the tab background and normal text colour. Positions other than 0
            	// and 1 only move the pager.
            	governmentZhiboLineText.setBackground(getResources().getDrawable(R.color.text_index_menu_press));
                governmentZhiboCommentLineText.setBackground(getResources().getDrawable(R.color.bg_tab));
                governmentZhiboText.setTextColor(getResources().getColor(R.color.text_index_menu_press));
                governmentZhiboCommentText.setTextColor(getResources().getColor(R.color.text_title_normal));
                break;
            case 1:
            	governmentZhiboCommentLineText.setBackground(getResources().getDrawable(R.color.text_index_menu_press));
            	governmentZhiboLineText.setBackground(getResources().getDrawable(R.color.bg_tab));
                governmentZhiboCommentText.setTextColor(getResources().getColor(R.color.text_index_menu_press));
                governmentZhiboText.setTextColor(getResources().getColor(R.color.text_title_normal));
                break;
        }
    }

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
