/*
 * Lets the user pick a district and street on two linked wheels, or take the district and street
 * found by device location, and returns the choice to the caller as a result. Region data comes
 * from the SpHelper cache when it holds entries, otherwise from the network, and a fixed entry is
 * always put first. Location runs as permission request, then location fix, then township lookup,
 * and the outcome is written into selectedRegion, selectedStreet and the location label. Both the
 * confirm button and the current-location row finish with RESULT_OK and a "bundle" extra holding
 * "mRegion" and, when matched, "mStreet".
 */
package com.eltaria.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.bean.RegionBo;
import com.bean.StreetBo;
import com.eltaria.interfaces.ThirdPartyCallback;
import com.eltaria.utils.LocationUtils;
import com.eltaria.utils.SpHelper;
import com.eltaria.view.WheelView;
import com.gmedia.dayooapp.R;
import com.network.DefObserver;
import com.network.NetworkManager;
import com.velneria.baseblock.util.ToastUtil;
import com.velneria.network.BaseSimpleObserver;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市地区选择activity
 */
public class RegionSelectActivity extends BaseActivity implements WheelView.OnScrollListener {

    private WheelView regionWheel;      //选择区域的wheelview
    private WheelView streetWheel;      //选择街道的wheelview
    private TextView locationText;    //当前位置
    private Button confirmButton;      //确认
    private LinearLayout locationLayout;
    private TextView updateText;      //更新位置
    /**
     * Township text from the latest successful lookup; it stays null until requestLocation
     * succeeds, and the current-location click matches it against street names by substring.
     */
    private String selectedStreet;      //选择的街道
    /**
     * District from the latest location fix; the current-location click needs it to equal a cached
     * RegionBo name exactly before it returns anything.
     */
    private String selectedRegion;      //选择的区

    /**
     * Accepts an Activity, a support Fragment or a platform Fragment and starts this screen for a
     * result from it, so the result comes back to that caller's onActivityResult with requestCode;
     * any other object returns without launching.
     */
    public static void startForResult(Object o, int requestCode) {
        boolean isActivity = o instanceof Activity;
        Intent intent;
        if (isActivity) {
            intent = new Intent((Activity) o, RegionSelectActivity.class);
        } else if (o instanceof Fragment) {
            intent = new Intent(((Fragment) o).getContext(), RegionSelectActivity.class);
        } else if(o instanceof android.app.Fragment) {
            intent = new Intent(((android.app.Fragment) o).getActivity(), RegionSelectActivity.class);
        } else return;

        // The second dispatch has to mirror the first, so that the object that built the intent is
        // the same one that receives the result.
        if (isActivity) {
            ((Activity) o).startActivityForResult(intent, requestCode);
        } else if (o instanceof Fragment) {
            ((Fragment) o).startActivityForResult(intent, requestCode);
        } else {
            ((android.app.Fragment) o).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_region_location;
    }

    @Override
    protected void initData() {
        super.initData();
        regionWheel = (WheelView) findViewById(R.id.wv_region);
        streetWheel = (WheelView) findViewById(R.id.wv_street);
        locationText = (TextView) findViewById(R.id.tv_location);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        locationLayout = (LinearLayout) findViewById(R.id.layout_location);
        updateText = (TextView) findViewById(R.id.tv_updata);
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbar();
        // Uses the same "region,street" or region-only format as the location callback; with both
        // fields empty the label keeps its layout text.
        if (!TextUtils.isEmpty(selectedRegion) && !TextUtils.isEmpty(selectedStreet)) {
            locationText.setText(selectedRegion + "," + selectedStreet);
        } else if (!TextUtils.isEmpty(selectedRegion)) {
            locationText.setText(selectedRegion);
        }
        // Region data is loaded before listeners are attached, and the location request starts
        // here so the label can update while the user scrolls.
        loadRegionData();
        requestLocation();
        regionWheel.setOnScrollListener(this);
        streetWheel.setOnScrollListener(this);
        // Both wheels stop at their ends instead of wrapping, so centre item 0 is always the first
        // entry.
        streetWheel.setCircle(false);
        regionWheel.setCircle(false);
        confirmButton.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        updateText.setOnClickListener(this);
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrollStop(Object item) {
        // Only a stop on the region wheel reloads streets: the street wheel is refilled with that
        // region's list and reset to its first entry, while stops on the street wheel change
        // nothing here.
        if (item instanceof RegionBo) {
            List<StreetBo> streetBeans = ((RegionBo) item).getCtBeanList();
            streetWheel.setStreetData(streetBeans);
            streetWheel.setCenterItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_confirm:       //确认
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Whatever sits in the centre of each wheel is returned; the casts rely on the
                // region wheel holding RegionBo items and the street wheel holding StreetBo items.
                bundle.putSerializable("mRegion", (RegionBo) regionWheel.getCenterItem());
                bundle.putSerializable("mStreet", (StreetBo) streetWheel.getCenterItem());
                intent.putExtra("bundle",bundle);
                setResult(RESULT_OK,intent);
                finish();
                break;

            case R.id.tv_updata:        //更新位置
                requestLocation();
                break;

            case R.id.layout_location:  //选择当前位置
                // Looks up the located district in the cached region list only, not in the list
                // with the prepended entry, and returns nothing when the cache is empty or no
                // location has been found yet.
                List<RegionBo> mRegions = SpHelper.INSTANCE.getAllRegionStreet();
                if (mRegions.size() > 0) {
                    Bundle bundle1 = new Bundle();
                    if (!TextUtils.isEmpty(selectedRegion)) {
                        // If several cached regions share the located name, the last one wins,
                        // because each match overwrites "mRegion".
                        for (RegionBo mRegion : mRegions) {
                            if (mRegion.getName().equals(selectedRegion)) {
                                bundle1.putSerializable("mRegion",mRegion);
                                if(!TextUtils.isEmpty(selectedStreet)) {
                                    List<StreetBo> ctBeanList = mRegion.getCtBeanList();
                                    for (StreetBo streetBo : ctBeanList) {
                                        // Matching uses substring containment, so a located street
                                        // such as "North Road Sub-district" matches a StreetBo
                                        // named "North Road"; when several names match, the last
                                        // one overwrites "mStreet".
                                        if (selectedStreet.contains(streetBo.getName())) {
                                            bundle1.putSerializable("mStreet",streetBo);
                                        }
                                    }
                                }
                            }
                        }
                        // Empty means no region name matched, so the screen stays open with no
                        // result; a region match with no street match still returns the region
                        // alone.
                        if(bundle1.isEmpty()) {
                            return;
                        }
                        Intent it = new Intent();
                        it.putExtra("bundle",bundle1);
                        setResult(RESULT_OK,it);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * 定位信息完善
     */
    private void requestLocation() {
        // Asks for fine-location permission first; only a grant leads on to the location fix, and
        // each call, including each update tap, builds a new RxPermissions.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new BaseSimpleObserver<Boolean>(null, false) {
                    @Override
                    protected void onSuccess(Boolean aBoolean) {
                        LocationUtils.Companion.getInstance()
                                .requestLocation(new ThirdPartyCallback<BDLocation>() {
                            @Override
                            public void onSuccess(BDLocation mLocation) {
                                if (mLocation != null) {
                                    // Reverse-geocodes with longitude first and latitude second;
                                    // the district comes from the location fix while the street
                                    // comes from this lookup.
                                    LocationUtils.Companion.getTownship(
                                            mLocation.getLongitude(),
                                            mLocation.getLatitude(),
                                            new ThirdPartyCallback<String>() {
                                                @Override
                                                public void onSuccess(String s) {
                                                    selectedStreet = s;
                                                    selectedRegion = mLocation.getDistrict();
                                                    // A missing district leaves the label unchanged even
                                                    // when a street was found, because the street is
                                                    // shown only together with a district.
                                                    if (!TextUtils.isEmpty(selectedRegion) && !TextUtils.isEmpty(selectedStreet)) {
                                                        locationText.setText(selectedRegion + "," + selectedStreet);
                                                    } else if (!TextUtils.isEmpty(selectedRegion)) {
                                                        locationText.setText(selectedRegion);
                                                    }
                                                }

                                                @Override
                                                public void onError(int errorCode,String s) {
                                                    locationText.setText(R.string.failed_get_location_please_select);
                                                }

                                                @Override
                                                public void onComplete() {

                                                }
                                            });
                                } else {
                                    locationText.setText(R.string.failed_get_location_please_select);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                locationText.setText(R.string.failed_get_location_please_select);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                    @Override
                    protected void onFailure(Boolean aBoolean) {
                        super.onFailure(aBoolean);
                        ToastUtil.INSTANCE.showToast("没有定位权限");
                        locationText.setText(R.string.failed_get_location_please_select);
                    }
                    @Override
                    protected boolean isSuccess(Boolean aBoolean) {
                        // The granted flag itself decides the outcome: true goes to onSuccess and
                        // false goes to onFailure, which shows a toast and the failure text.
                        return aBoolean;
                    }
                    @Override
                    public void hideLoading(WeakReference reference) {
                    }
                    @Override
                    public void showLoading(WeakReference reference, CharSequence message) {
                    }
                });
    }

    /**
     * 获取城市区域数据，无缓存时从网络获取
     */
    private void loadRegionData() {
        // The cached list always gains the fixed entry at index 0, so a size above 1 means the
        // cache really held regions; a size of exactly 1 means an empty cache and triggers the
        // network fetch.
        List<RegionBo> list = SpHelper.INSTANCE.getAllRegionStreet();
        list.add(0,new RegionBo(150,"广州","广州",null,"guangzhou",null));
        if (list.size() > 1) {
            regionWheel.setRegionData(list);
            regionWheel.setCenterItem(0);
            streetWheel.setStreetData(list.get(0).getCtBeanList());
            streetWheel.setCenterItem(0);
        } else {
            NetworkManager.INSTANCE
                    .getRemoteApi()
                    .getStreetAreas()
                    .compose(getObservableTransformer())
                    .subscribe(new DefObserver<List<RegionBo>>(context) {
                        @Override
                        protected void onSuccess(List<RegionBo> beans) {
                            // The fetched list is stored before the fixed entry is prepended, so
                            // the object passed to the cache does not yet contain that entry when
                            // the call is made.
                            SpHelper.INSTANCE.setAllRegionStreet(beans);
                            // A null response still shows the wheels, holding only the fixed
                            // entry.
                            if (beans == null) {
                                beans = new ArrayList<>();
                            }
                            beans.add(0,new RegionBo(150,"广州","广州",null,"guangzhou",null));

                            regionWheel.setRegionData(beans);
                            regionWheel.setCenterItem(0);
                            streetWheel.setStreetData(beans.get(0).getCtBeanList());
                            streetWheel.setCenterItem(0);
                        }
                    });
        }
    }
}
