/*
 * Shows a list of ways to earn points and a help popup with a second list of details. onCreate
 * injects views and builds the localized titles. initList then fills the main list and calls
 * initPopupWindow, which inflates the popup and finds the detail list that initList fills next.
 * Tapping the help text dims the window and shows the popup centered, and dismissing it restores
 * full opacity.
 */
package com.eltaria.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eltaria.adapter.IntegralDetailLlistAdapter;
import com.eltaria.adapter.IntegralListAdapter;
import com.eltaria.utils.DisplayUtil;
import com.eltaria.view.MyListView;
import com.gmedia.dayooapp.R;

/**
 * 积分
 */
public class IntegralActivity extends BaseActivity implements View.OnClickListener {
	MyListView integralList;		// 积分列表
	TextView integralHelpText;	// 积分帮助
	TextView integralText;		// 积分
	ImageButton backButton;	// 返回
	
	private MyListView integralDetailList;		// 积分详情列表

	/**
	 * These arrays go to the list adapter side by side and share positions. For example, index 0
	 * holds the login icon, the login title, "15" and "1".
	 */
	private int[] icons = { R.mipmap.ic_integral_login, R.mipmap.ic_integral_comment, R.mipmap.ic_integral_read,
			R.mipmap.ic_integral_share, R.mipmap.ic_integral_shop };
	// 资源只有在onCreate后才可用
	private String[] titles;
	private String[] pointValues = { "15", "5", "15", "0", "5" };
	private String[] limits = { "1", "1", "1", "0", "1" };
	
	/**
	 * These two arrays are paired with titles in the detail adapter, position by position.
	 */
	private String[] detailCounts = { "5", "5", "5", "5", "5" };
	private String[] detailPoints = { "5", "50", "50", "50", "5" };
	
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		ButterKnife.inject(this);
		
		titles = new String[] { this.getString(R.string.login),
				this.getString(R.string.comments),
				this.getString(R.string.read),
				this.getString(R.string.share),
				this.getString(R.string.login_mall) };
		// titles must be built before initList, because both adapters receive that array.
		initList();
		bindListeners();
	}
	
	private void bindListeners() {
		integralHelpText.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * 初始化列表
	 */
	private void initList(){
		IntegralListAdapter adapter = new IntegralListAdapter(this,icons,titles,pointValues,limits);
		integralList.setAdapter(adapter);
		// 初始化弹出窗口
		initPopupWindow();
		// 设置积分详情列表
		IntegralDetailLlistAdapter integralDetailLlistAdapter = new IntegralDetailLlistAdapter(this, titles, detailCounts, detailPoints);
		// integralDetailList is only assigned inside initPopupWindow, so the popup must be built
		// before this adapter is set.
		integralDetailList.setAdapter(integralDetailLlistAdapter);
	}
	
	/**
	 * 初始化弹出窗口
	 */
	private void initPopupWindow() {
		// 一个自定义的布局，作为显示的内容
		View contentView = View.inflate(this, R.layout.ppw_integral_detail, null);
		
		integralDetailList = (MyListView) contentView.findViewById(R.id.list_integral_detail);
		
		popupWindow = new PopupWindow(this);

		popupWindow.setContentView(contentView);
		// 设置弹出窗体的高和宽
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// 透明背景，点击外部可关闭
		ColorDrawable dw = new ColorDrawable(0);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);

		// 设置弹出窗体可获取焦点
		popupWindow.setFocusable(true);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// 恢复背景透明度
				DisplayUtil.setBackgroundAlpha(IntegralActivity.this, 1f);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		case R.id.text_integralHelp:

			// 显示popupWindow
			if (!popupWindow.isShowing()) {
				// The isShowing check stops a second tap from dimming again. The dismiss listener
				// brings alpha 0.4 back to 1.
				DisplayUtil.setBackgroundAlpha(this, 0.4f);
				popupWindow.showAtLocation((View) IntegralActivity.this.findViewById(R.id.layout_root), Gravity.CENTER, 0, 0);
			}

			break;
		default:
			break;
		}

	}
}
