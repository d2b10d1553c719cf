/*
 * Hosts a ShopFragment in its own screen, optionally passing it a goods link through the fragment
 * arguments. The fragment's public flags are set before it is attached, and the back key is handed
 * entirely to the fragment.
 */
package com.eltaria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eltaria.fragment.ShopFragment;
import com.gmedia.dayooapp.R;

/**
 * 商铺
 */
public class ShopActivity extends BaseActivity {

    private ShopFragment shopFragment;

    /**
     * 商铺页面
     * @param goodsUrl 商品链接
     */
    public static void start(Context context, String goodsUrl) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra("goodsUrl", goodsUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initView() {
        super.initView();
        String goodsUrl = getIntent().getStringExtra("goodsUrl");
        shopFragment = new ShopFragment();
        // These flags are set before the transaction so they are already in place when the
        // fragment first runs its lifecycle.
        shopFragment.pendingRefresh = true;
        shopFragment.loadBaseUrlFirst = false;

        // The arguments bundle is attached only when a link was given; otherwise the fragment has
        // no arguments at all.
        if (!TextUtils.isEmpty(goodsUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("goodsUrl", goodsUrl);
            shopFragment.setArguments(bundle);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_shop, shopFragment)
                .commit();
        // commit() is asynchronous, so this runs before the fragment is attached.
        shopFragment.setStandalone(true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this screen closes on back only if handleBack makes it close.
        shopFragment.handleBack();
    }
}
