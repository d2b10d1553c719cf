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
    /**
     * Grids and root view are injected by id, so none of them are set before the view is inflated.
     */
    ScrollView rootView;//根view

    MyGridView zyjgGridView;//部门机构

    MyGridView gzqsGridView;//广州区市

    MyGridView znbmGridView;


    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        return inflateView(pInflater, R.layout.fragment_government_count, pContainer);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setupGrids();
    }

    /**
     * The three grids must already be injected, because they are used here without null checks.
     */
    private void setupGrids() {
        // Five entries, shown in array order.
        final String[] sZyjg = {c(R.string.shirenda), c(R.string.shizhengwei), c(R.string.shijiwei), c(R.string.shizhongyuan), c(R.string.shijianchayuan)};
        // Eleven entries, shown in array order.
        final String[] sGzqs = {c(R.string.haizhuqu), c(R.string.yuexiuqu), c(R.string.liwanqu), c(R.string.tianhequ), c(R.string.baiyunqu), c(R.string.huangpuqu),
                c(R.string.huaduqu), c(R.string.panyuqu), c(R.string.conghuaqu), c(R.string.nanshaqu), c(R.string.zengchengqu)};
        // Thirty-eight entries. The grid shows them in the order written here, so adding or moving
        // one changes its cell.
        final String[] sZnbm = {c(R.string.fagaiwei), c(R.string.zhengwuban), c(R.string.jiaoyuju), c(R.string.gonganju), c(R.string.minzhengju), c(R.string.rensheju)
                , c(R.string.huanbaoju), c(R.string.jiaowei), c(R.string.zhujianwei), c(R.string.wenguangxinju), c(R.string.weijiwei), c(R.string.tiyuju)
                , c(R.string.chengguanwei), c(R.string.gongshangju), c(R.string.zhijianju), c(R.string.shiyaojianju), c(R.string.wenjianju), c(R.string.gongxinwei)
                , c(R.string.kechuangwei), c(R.string.guoguiwei), c(R.string.guoziwei), c(R.string.shangwuwei), c(R.string.chenggengju), c(R.string.laihuiju)
                , c(R.string.tongjiju), c(R.string.shenjiju), c(R.string.jinrongju), c(R.string.caizhengju), c(R.string.lvyouju), c(R.string.nongyeju), c(R.string.linyuanju)
                , c(R.string.shuiwuju), c(R.string.waiban), c(R.string.qiaoban), c(R.string.fazhiban), c(R.string.sifaju), c(R.string.jianchaju), c(R.string.zhichanju)};

        // Each grid gets its own adapter over its own array. The arrays are built anew on every
        // call.
        zyjgGridView.setAdapter(new GovernmentMesCountGridAdapter(context, sZyjg));

        gzqsGridView.setAdapter(new GovernmentMesCountGridAdapter(context, sGzqs));

        znbmGridView.setAdapter(new GovernmentMesCountGridAdapter(context, sZnbm));
    }

}
