/*
 * Shows three sections of links in lists, first from a JSON cache in shared preferences and then
 * from the network. loadServices parses the cached list and renders it at once, then requests
 * fresh sections. renderSections writes whatever it renders back to the cache and sends each
 * section to the list for its name, with groupIntoPairs splitting the links into rows of two. A
 * progress dialog appears only when the cache gave no sections, and cancelling the dialog cancels
 * the request.
 */
package com.eltaria.activity;

import action.CallbackListener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import api.utils.NetworkTask;

import com.eltaria.adapter.ServiceRemoteListAdapter;
import com.eltaria.utils.LogUtils;
import com.eltaria.utils.SharedPreferencesHelper;
import com.eltaria.utils.ToastUtil;
import com.eltaria.view.MyListView;
import com.gmedia.dayooapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.bean.WebsiteLinkDetailBo;
import com.bean.WebsiteLinkSectionBo;

public class ServiceActivity extends BaseActivity implements
		View.OnClickListener {
	Context context;
	ImageButton backButton;
	MyListView bmfwListView, gaywListView, bdshListView;
	private final String TAG = "ServiceActivity";
	private List<List<Object>> bmfwItems = new ArrayList<>();
	private List<List<Object>> gaywItems = new ArrayList<>();
	private List<List<Object>> bdshItems = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_service);

		context = this;
		loadServices();
		backButton.setOnClickListener(this);

	}

	private void loadServices() {
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance(this);
		// The cache key is TAG. With nothing stored, the default "[]" parses to an empty list, so
		// nothing renders and the dialog is shown below.
		String serviceStr = spHelper.getString2(TAG, "[]");
		Type type;
		List<WebsiteLinkSectionBo> data = new ArrayList<>();

		if (serviceStr != null) {
			type = new TypeToken<List<WebsiteLinkSectionBo>>() {
			}.getType();
			try {
				data = new Gson().fromJson(serviceStr,
						type);
				renderSections(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		final ProgressDialog dialog = new ProgressDialog(ServiceActivity.this);
		dialog.setMessage("获取中..");
		// Runs after the cached view is drawn; on success the server data re-renders the lists and
		// overwrites the cache.
		NetworkTask<List<WebsiteLinkSectionBo>> task = apiClient.getWebsiteLinks(2, new CallbackListener<List<WebsiteLinkSectionBo>>() {

			@Override
			public void onSuccess(List<WebsiteLinkSectionBo> t) {
				LogUtils.d("getdata", "data----" + t.size());
				renderSections(t);
				dialog.dismiss();
			}

			@Override
			public void onFailure(String code, String msg) {
				LogUtils.d("getdata", "fail~----" + msg);
				dialog.dismiss();
				ToastUtil.show(context, msg);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override public void onCancel(DialogInterface dialog) {
				task.cancel();
				dialog.dismiss();
			}
		});
		if (data.size() == 0) dialog.show();

	}

	private void renderSections(List<WebsiteLinkSectionBo> data) {
		String jsonString = new Gson().toJson(data);
		SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance(this);
		// The list is stored before it is drawn, so even a render from the cache rewrites the same
		// cache entry.
		spHelper.putString2(TAG, jsonString);
		// A section whose name matches none of the three labels is skipped, and a list with no
		// matching section keeps its previous adapter.
		for (WebsiteLinkSectionBo bo : data) {
			if ("便民服务".equals(bo.getName())) {
				ServiceRemoteListAdapter adapter = new ServiceRemoteListAdapter(this);
				adapter.setData(groupIntoPairs(bo.getData()));
				bmfwListView.setAdapter(adapter);
			} else if ("公安业务".equals(bo.getName())) {
				ServiceRemoteListAdapter adapter = new ServiceRemoteListAdapter(this);
				adapter.setData(groupIntoPairs(bo.getData()));
				gaywListView.setAdapter(adapter);
			} else if ("本地生活".equals(bo.getName())) {
				ServiceRemoteListAdapter adapter = new ServiceRemoteListAdapter(this);
				adapter.setData(groupIntoPairs(bo.getData()));
				bdshListView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Example: five links give [[0,1],[2,3],[4]]. A row closes after every second item or at the
	 * last item, so an odd count leaves a final single and an empty input gives no rows.
	 */
	private List<List<WebsiteLinkDetailBo>> groupIntoPairs(List<WebsiteLinkDetailBo> llt) {
		List<WebsiteLinkDetailBo> row = new ArrayList<>();
		List<List<WebsiteLinkDetailBo>> groups = new ArrayList<>();
		for (int i = 0; i < llt.size(); i++) {
			row.add(llt.get(i));
			if ((i + 1) % 2 == 0 || i == llt.size() - 1) { //2个文字一列
				LogUtils.info("service", "" + row.size());
				groups.add(row);
				row = new ArrayList<>();
			}
		}
		return groups;

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}
	}
}
