/*
 * Lets the user pick one or more districts from eleven check boxes and keeps the choice in shared
 * preferences. onCreate creates the selection map, injects the views and wires click handling,
 * then restores the saved JSON list, checking each box whose label matches a stored name. Each
 * check box click goes through toggleArea, which keeps at least one district selected. The back
 * button and the system back key both save the map as JSON, set RESULT_OK and finish.
 */
package com.eltaria.activity;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.velneria.baseblock.util.ToastUtil;
import com.eltaria.utils.UseUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import com.bean.RegionChannelBo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaRssActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned by the generated injector in onCreate; null before ButterKnife.inject and after
	 * reset.
	 */
	CheckBox thCheckBox;// 天河区
	CheckBox yxCheckBox;// 越秀区
	CheckBox byCheckBox;// 白云区
	CheckBox hpCheckBox;// 黄埔区
	CheckBox hdCheckBox;// 花都区
	CheckBox chCheckBox;// 从化区
	CheckBox zcCheckBox;// 增城区
	CheckBox pyCheckBox;// 番禺区
	CheckBox lwCheckBox;// 荔湾区
	CheckBox hzCheckBox;// 海珠区
	CheckBox nsCheckBox;// 南沙区
	ImageButton backButton;
	List<CheckBox> areaCheckBoxes;
	/**
	 * Selected districts keyed by short id such as "th". The linked map keeps insertion order, so
	 * saveSelection writes them in the order they were restored or checked.
	 */
	private LinkedHashMap<String, RegionChannelBo> selectedChannels;

	/**
	 * Display name to short id, built once from defaultAreaJson by initAreaNameMap.
	 */
	private HashMap<String, String> areaNameMap;
	/**
	 * Fixed list of the eleven districts; its ids match the keys that onClick passes to
	 * toggleArea.
	 */
	public final String defaultAreaJson = "" + "["
			+ "{\"id\":\"th\",\"name\":\"天河区\"},"
			+ "{\"id\":\"yx\",\"name\":\"越秀区\"},"
			+ "{\"id\":\"by\",\"name\":\"白云区\"},"
			+ "{\"id\":\"hp\",\"name\":\"黄埔区\"},"
			+ "{\"id\":\"hd\",\"name\":\"花都区\"},"
			+ "{\"id\":\"ch\",\"name\":\"从化区\"},"
			+ "{\"id\":\"zc\",\"name\":\"增城区\"},"
			+ "{\"id\":\"py\",\"name\":\"番禺区\"},"
			+ "{\"id\":\"lw\",\"name\":\"荔湾区\"},"
			+ "{\"id\":\"hz\",\"name\":\"海珠区\"},"
			+ "{\"id\":\"ns\",\"name\":\"南沙区\"}"
			+ "]";
	
	/**
	 * Runs after the click has already flipped the box, so isChecked gives the new state.
	 * Unchecking removes the id only while another district stays selected. Unchecking the last
	 * one shows a toast and re-checks the box, so this path never empties the map. Checking stores
	 * a new entry under the id with the box label as its name, replacing any entry already there.
	 */
	private void toggleArea(CheckBox areaCheckBox,String areaName){
		if(!areaCheckBox.isChecked()){
			if(selectedChannels.size() > 1){
				selectedChannels.remove(areaName);
			}else{
				ToastUtil.showToast("最少选择一个区");
				areaCheckBox.setChecked(true);
			}
		}else{
			RegionChannelBo areaChannelBo =
					new RegionChannelBo(areaName, areaCheckBox.getText().toString());
			selectedChannels.put(areaName,areaChannelBo);
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through onClick, so it gets the same minimum-one check and
		// the save instead of closing at once.
		backButton.performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before restoreSelection and before any click, both of which write into it.
		selectedChannels = new LinkedHashMap<String, RegionChannelBo>();
		initAreaNameMap();
		setContentView(R.layout.activity_area_rss_ios);
		// Must come before initViews and restoreSelection, which dereference the injected fields.
		ButterKnife.inject(this);
		initViews();
		restoreSelection();
	}

	private void initAreaNameMap() {
		areaNameMap = new HashMap<String, String>();
		List<RegionChannelBo> defaultAreas = new LinkedList<RegionChannelBo>();
		try {
			JSONObject jo = null;
			// A parse error keeps the entries read so far; every element of this fixed string has
			// both an id and a name.
			JSONArray jsonArray = new JSONArray(defaultAreaJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				jo = jsonArray.getJSONObject(i);
				RegionChannelBo aChannelBo = new RegionChannelBo(jo.get("id").toString(), jo.get("name").toString());
				defaultAreas.add(aChannelBo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < defaultAreas.size(); i++) {
			areaNameMap.put(defaultAreas.get(i).getName(),defaultAreas.get(i).getId());
		}
	}

	private void restoreSelection() {
		SharedPreferences sharedPreferences = getSharedPreferences("myAreaChannel", MODE_PRIVATE);
		// Null when nothing was ever saved. Then no box is checked and the map stays empty, so the
		// back button refuses to leave until one district is checked.
		String myAreaChannel = sharedPreferences.getString("myAreaChannel", null);
		//初始化区channel数据放map
		if(myAreaChannel != null){
			List<RegionChannelBo> areas = new LinkedList<RegionChannelBo>();
			JSONObject jo = null;
			try {
				JSONArray jsonArray = new JSONArray(myAreaChannel);
				for (int i = 0; i < jsonArray.length(); i++) {
					jo = jsonArray.getJSONObject(i);
					// Each stored element needs id and name keys. A malformed element stops
					// parsing but keeps the entries read before it.
					RegionChannelBo aChannelBo = new RegionChannelBo(jo.get("id").toString(), jo.get("name").toString());
					areas.add(aChannelBo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for(int i=0;i<areas.size();i++){
				String areaName = areas.get(i).getName();;
				String areaId   = areas.get(i).getId();
				selectedChannels.put(areaId, areas.get(i));
				for(int j = 0;j < areaCheckBoxes.size();j++){
					// Matches boxes by label text, not by id. A stored name that differs from
					// every label still adds its id to the map but checks no box.
					if(areaName.equals(areaCheckBoxes.get(j).getText().toString())){
						areaCheckBoxes.get(j).setChecked(true);
					}
				}
			}
		}
	}

	private void initViews() {
		backButton.setOnClickListener(this);
		thCheckBox.setOnClickListener(this);
		yxCheckBox.setOnClickListener(this);
		byCheckBox.setOnClickListener(this);
		hpCheckBox.setOnClickListener(this);
		hdCheckBox.setOnClickListener(this);
		chCheckBox.setOnClickListener(this);
		zcCheckBox.setOnClickListener(this);
		pyCheckBox.setOnClickListener(this);
		lwCheckBox.setOnClickListener(this);
		hzCheckBox.setOnClickListener(this);
		nsCheckBox.setOnClickListener(this);
		//去除系统自带勾选框,设置自定义checkbox图片
		for(int i=0;i<areaCheckBoxes.size();i++){
			// Removes the built-in check mark. The area_checkbox drawable, sized 18 by 18 dp and
			// drawn left of the text with 5 dp padding, takes its place.
			areaCheckBoxes.get(i).setButtonDrawable(null);
			Drawable drawable = areaCheckBoxes.get(i).getResources().getDrawable(R.drawable.area_checkbox);
			if (drawable != null) {
				drawable.setBounds(new Rect(0, 0, UseUtil.dpToPx(this, 18.0F), UseUtil.dpToPx(this, 18.0F)));
				areaCheckBoxes.get(i).setCompoundDrawables(drawable, null,null,null);
				areaCheckBoxes.get(i).setCompoundDrawablePadding(UseUtil.dpToPx(this, 5.0F));
			}
		}
	}

	private void saveSelection() {
		SharedPreferences sharedPreferences = getSharedPreferences("myAreaChannel", MODE_PRIVATE);
		ArrayList<RegionChannelBo> arrayList = new ArrayList<RegionChannelBo>();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Values come out in the map's insertion order; commit writes synchronously, before finish
		// runs.
		for (String k : selectedChannels.keySet()) {
			RegionChannelBo n = selectedChannels.get(k);
			arrayList.add(n);
		}
		String json = new Gson().toJson(arrayList);
		editor.putString("myAreaChannel", json).commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageButton_back:
				// toggleArea cannot empty the map, but it is empty when nothing was restored and
				// nothing has been checked yet.
				if(selectedChannels.size() < 1){
					ToastUtil.showToast("最少选择一个区");
				}else{
					// The result is set before finish so the caller receives RESULT_OK.
					setResult(RESULT_OK);
					saveSelection();
					finish();
				}
			break;
			case R.id.cb_th: // 天河区
				toggleArea(thCheckBox,"th");
			break;
			case R.id.cb_yx: // 越秀区
				toggleArea(yxCheckBox,"yx");
			break;
			case R.id.cb_by: // 白云区
				toggleArea(byCheckBox,"by");
			break;
			case R.id.cb_hp: // 黄埔区
				toggleArea(hpCheckBox,"hp");
			break;
			case R.id.cb_hd: // 花都区
				toggleArea(hdCheckBox,"hd");
			break;
			case R.id.cb_ch: // 从化区
				toggleArea(chCheckBox,"ch");
			break;
			case R.id.cb_zc: // 增城区
				toggleArea(zcCheckBox,"zc");
			break;
			case R.id.cb_py: // 番禺区
				toggleArea(pyCheckBox,"py");
			break;
			case R.id.cb_lw: // 荔湾区
				toggleArea(lwCheckBox,"lw");
			break;
			case R.id.cb_hz: // 海珠区
				toggleArea(hzCheckBox,"hz");
			break;
			case R.id.cb_ns: // 南沙区
				toggleArea(nsCheckBox,"ns");
			break;
			default:
			break;
		}
	}

}
