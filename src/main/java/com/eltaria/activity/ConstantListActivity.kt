/*
 * Lets the user pick one ConstantMapBo from a list and returns its name to the calling activity.
 * start passes the list as the "dataList" extra and launches for result with the caller's request
 * code. initView shows the list, and a tap sets RESULT_OK with the item's name under "item" and
 * closes. If no list arrived, a toast is shown and the activity closes without setting a result.
 */
package com.eltaria.activity

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.bean.ConstantMapBo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.eltaria.adapter.ConstantListAdapter
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.ToastUtil
import android.os.Bundle
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_constantlist.*

class ConstantListActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_constantlist
    }

    override fun initView() {
        super.initView()
        val dataList =
            intent.getSerializableExtra("dataList") as MutableList<ConstantMapBo>?
        if (dataList == null) {
            ToastUtil.showToastFull("连接超时，请检查网络或稍后重试")
            finish()
            return
        }
        var adapter = ConstantListAdapter()
        adapter.setNewData(dataList)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(context)
        // Only the name is returned, so the caller gets the item's name rather than the item
        // itself.
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val bundle: Bundle = Bundle()
                val item = adapter.getItem(position) as ConstantMapBo
                bundle.putString("item", item.name)
                val intent1 = Intent()
                intent1.putExtras(bundle);
                setResult(RESULT_OK, intent1);
                finish()

            }
    }

    companion object {
        /**
         * requestCode is handed back unchanged in the caller's onActivityResult.
         */
        fun start(activity: Activity, requestCode: Int, list: List<ConstantMapBo>?) {
            val intent = Intent(activity, ConstantListActivity::class.java)
            if (list != null) {
                intent.putExtra("dataList", list as Serializable)
            }
            activity.startActivityForResult(intent, requestCode)

        }
    }
}
