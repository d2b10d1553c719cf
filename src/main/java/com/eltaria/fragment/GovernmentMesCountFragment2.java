/*
 * Shows three grids of names, each filled from string resources and backed by its own
 * GovernmentMesCountGridAdapter. onCreateView inflates the layout through
 * BaseFragment.inflateView. onActivityCreated then fills the grids, so the grid fields must be
 * bound by that point or setAdapter fails on a null field. No data is loaded from elsewhere, and
 * the lists are fixed at build time.
 */
package com.eltaria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.eltaria.adapter.GovernmentMesCountGridAdapter;
import com.eltaria.view.MyGridView;
import com.gmedia.dayooapp.R;

/**
 * 政府信息总量
 */
public class GovernmentMesCountFragment2 extends BaseFragment {
    ScrollView rootView;//根view

    MyGridView zyjgGridView;//部门机构

    MyGridView gzqsGridView;//广州区市

    /**
     * Third grid, which receives the longest of the three name lists.
     */
    MyGridView znbmGridView;


    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        return inflateView(pInflater, R.layout.fragment_government_count, pContainer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, where the fragment is attached, because getString needs a context.
        setupGrids();
    }

    /**
     * Builds each array in the order it is handed to its adapter. The arrays hold 5, 11 and 38
     * names, and each grid gets a new adapter every time this runs.
     */
    private void setupGrids() {
        final String[] sZyjg = {getString(R.string.shirenda), getString(R.string.shizhengwei), getString(R.string.shijiwei), getString(R.string.shizhongyuan), getString(R.string.shijianchayuan)};
        final String[] sGzqs = {getString(R.string.haizhuqu), getString(R.string.yuexiuqu), getString(R.string.liwanqu), getString(R.string.tianhequ), getString(R.string.baiyunqu), getString(R.string.huangpuqu),
                getString(R.string.huaduqu), getString(R.string.panyuqu), getString(R.string.conghuaqu), getString(R.string.nanshaqu), getString(R.string.zengchengqu)};
        final String[] sZnbm = {getString(R.string.fagaiwei), getString(R.string.zhengwuban), getString(R.string.jiaoyuju), getString(R.string.gonganju), getString(R.string.minzhengju), getString(R.string.rensheju)
                , getString(R.string.huanbaoju), getString(R.string.jiaowei), getString(R.string.zhujianwei), getString(R.string.wenguangxinju), getString(R.string.weijiwei), getString(R.string.tiyuju)
                , getString(R.string.chengguanwei), getString(R.string.gongshangju), getString(R.string.zhijianju), getString(R.string.shiyaojianju), getString(R.string.wenjianju), getString(R.string.gongxinwei)
                , getString(R.string.kechuangwei), getString(R.string.guoguiwei), getString(R.string.guoziwei), getString(R.string.shangwuwei), getString(R.string.chenggengju), getString(R.string.laihuiju)
                , getString(R.string.tongjiju), getString(R.string.shenjiju), getString(R.string.jinrongju), getString(R.string.caizhengju), getString(R.string.lvyouju), getString(R.string.nongyeju), getString(R.string.linyuanju)
                , getString(R.string.shuiwuju), getString(R.string.waiban), getString(R.string.qiaoban), getString(R.string.fazhiban), getString(R.string.sifaju), getString(R.string.jianchaju), getString(R.string.zhichanju)};

        // mContext comes from BaseFragment and is passed to all three adapters.
        zyjgGridView.setAdapter(new GovernmentMesCountGridAdapter(mContext, sZyjg));

        gzqsGridView.setAdapter(new GovernmentMesCountGridAdapter(mContext, sGzqs));

        znbmGridView.setAdapter(new GovernmentMesCountGridAdapter(mContext, sZnbm));
    }

}
