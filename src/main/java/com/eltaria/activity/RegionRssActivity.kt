/*
 * Screen where the user ticks city districts to follow. initView builds the checkbox list, styles
 * each box and re-ticks the boxes whose labels match the stored selection. Each click adds or
 * removes an entry in selectMap, and the code never lets the last entry be removed. Leaving by the
 * toolbar or the system back button stores the map's values in SpHelper and posts their ids to the
 * server, but only if the map is not empty.
 */
package com.eltaria.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import com.bean.RegionChannelBo
import com.eltaria.utils.SpHelper
import com.eltaria.utils.UseUtil
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.NetworkManager
import com.velneria.baseblock.util.Toast
import com.velneria.network.SilentObserver
import kotlinx.android.synthetic.main.activity_area_rss.*

/**
 * Lets the user choose the districts to subscribe to.
 */
class RegionRssActivity : BaseActivity() {
    // Fixed set of district boxes, used to match stored names against box labels and to style
    // every box alike.
    private lateinit var areaList: List<CheckBox>
    // Holds the current selection. Stored entries are keyed by their id, and clicked entries by
    // the code passed to toggleZone. Insertion order decides the order of the saved list and of
    // the uploaded id string.
    private lateinit var selectMap: LinkedHashMap<String, RegionChannelBo>

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, RegionRssActivity::class.java))
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_area_rss
    }

    override fun initView() {
        super.initView()
        // areaList and selectMap must exist before setupCheckBoxes and restoreSelection, because
        // both of those read them.
        areaList = arrayOf<CheckBox>(cb_conghua, cb_huadu, cb_zengcheng, cb_yuexiu, cb_baiyun, cb_huangpu, cb_panyu, cb_nansha, cb_haizhu, cb_liwan, cb_tianhe).toList()
        selectMap = LinkedHashMap()
        setupCheckBoxes()
        restoreSelection()
        setToolbar(R.string.text_main_regionrss)
    }

    private fun restoreSelection() {
        // A null stored value counts as empty, so the map starts with no entries.
        val area = SpHelper.myAreaChannel ?: emptyList()
        for (i in 0 until area.size) {
            val areaName = area[i].name
            val areaId = area[i].id
            selectMap[areaId] = area[i]
            for (j in 0 until areaList.size) {
                // Boxes are matched by label text. A stored entry whose name matches no label
                // still goes into the map, but no box is ticked for it.
                if (areaName == areaList[j].text.toString()) {
                    areaList[j].isChecked = true
                }
            }
        }
    }

    private fun setupCheckBoxes() {
        cb_tianhe.setOnClickListener(this)
        cb_yuexiu.setOnClickListener(this)
        cb_baiyun.setOnClickListener(this)
        cb_huangpu.setOnClickListener(this)
        cb_huadu.setOnClickListener(this)
        cb_conghua.setOnClickListener(this)
        cb_zengcheng.setOnClickListener(this)
        cb_panyu.setOnClickListener(this)
        cb_liwan.setOnClickListener(this)
        cb_haizhu.setOnClickListener(this)
        cb_nansha.setOnClickListener(this)
        for (cb in areaList) {
            // getDrawable is called inside the loop, so each box gets its own drawable.
            // setCompoundDrawables uses the bounds exactly as set, so the 18dp square must be set
            // before the call.
            val drawableDefault = ContextCompat.getDrawable(context, R.drawable.selector_checkbox)
            drawableDefault?.bounds = Rect(0, 0, UseUtil.dpToPx(this, 18f), UseUtil.dpToPx(this, 18f))
            cb.setCompoundDrawables(drawableDefault, null, null, null)
            cb.compoundDrawablePadding = UseUtil.dpToPx(this, 5f)
        }
    }

    private fun saveSelection() {
        // Takes the map's values in insertion order and drops the keys.
        val list = selectMap.toList().map {
            it.second
        }
        // The list is stored locally before the upload, so the local copy is kept even when the
        // upload is skipped or fails.
        SpHelper.myAreaChannel = list
        uploadSelection(list)
    }

    private fun uploadSelection(list: List<RegionChannelBo>) {
        val userId = UserManager.getUserId(this)
        // Nothing is sent when the list is empty or no user id is available.
        if (list.isNotEmpty() && !TextUtils.isEmpty(userId)) {
            val buffer = StringBuffer()
            // Joins ids with commas and no trailing comma. For example, entries with ids th and yx
            // give "th,yx".
            for (i in 0 until list.size) {
                if (i < list.size - 1) {
                    buffer.append(list[i].id).append(",")
                } else {
                    buffer.append(list[i].id)
                }
            }
            // Any response or error is ignored here.
            NetworkManager.rmctodoApi.postMyCatalogs(userId, "2", null, buffer.toString())
                    .compose(applySchedulers(true))
                    .subscribe(SilentObserver(null))
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // CheckBox flips its checked state before the click listener runs, so toggleZone sees the
        // new state.
        when (v?.id) {
            R.id.cb_tianhe -> {
                val cbTianhe = findViewById<CheckBox>(R.id.cb_tianhe)
                toggleZone(cbTianhe, "th")
            }
            R.id.cb_yuexiu -> {
                val cbYuexiu = findViewById<CheckBox>(R.id.cb_yuexiu)
                toggleZone(cbYuexiu, "yx")
            }
            R.id.cb_baiyun -> {
                val cbBaiyun = findViewById<CheckBox>(R.id.cb_baiyun)
                toggleZone(cbBaiyun, "by")
            }
            R.id.cb_huangpu -> {
                val cbHuangpu = findViewById<CheckBox>(R.id.cb_huangpu)
                toggleZone(cbHuangpu, "hp")
            }
            R.id.cb_huadu -> {
                val cbHuadu = findViewById<CheckBox>(R.id.cb_huadu)
                toggleZone(cbHuadu, "hd")
            }
            R.id.cb_conghua -> {
                val cbConghua = findViewById<CheckBox>(R.id.cb_conghua)
                toggleZone(cbConghua, "ch")
            }
            R.id.cb_zengcheng -> {
                val cbZengcheng = findViewById<CheckBox>(R.id.cb_zengcheng)
                toggleZone(cbZengcheng, "zc")
            }
            R.id.cb_panyu -> {
                val cbPanyu = findViewById<CheckBox>(R.id.cb_panyu)
                toggleZone(cbPanyu, "py")
            }
            R.id.cb_liwan -> {
                val cbLiwan = findViewById<CheckBox>(R.id.cb_liwan)
                toggleZone(cbLiwan, "lw")
            }
            R.id.cb_haizhu -> {
                val cbHaizhu = findViewById<CheckBox>(R.id.cb_haizhu)
                toggleZone(cbHaizhu, "hz")
            }
            R.id.cb_nansha -> {
                val cbNansha = findViewById<CheckBox>(R.id.cb_nansha)
                toggleZone(cbNansha, "ns")
            }
        }
    }

    // Unchecking removes str only while more than one entry exists. With a single entry, the user
    // sees a toast and the box is ticked again, so the map never drops to zero. Checking puts a
    // new entry under str, which replaces any entry already under that key.
    private fun toggleZone(box: CheckBox, str: String) {
        if (!box.isChecked) {
            if (selectMap.size > 1) {
                selectMap.remove(str)
            } else {
                Toast(getString(R.string.select_least_one_zone))
                box.isChecked = true
            }
        } else {
            selectMap.put(str, RegionChannelBo(str, box.text.toString()))
        }
    }

    override fun interceptTopBarBack(v: View): Boolean {
        // Returns true on both branches. The screen closes only after a successful save.
        if (selectMap.size < 1) {
            Toast(getString(R.string.select_least_one_zone))
        } else {
            setResult(Activity.RESULT_OK)
            saveSelection()
            finish()
        }
        return true
    }

    // super.onBackPressed is never called. The activity closes only through finish, after the
    // selection has been saved.
    override fun onBackPressed() {
        if (selectMap.size < 1) {
            Toast(getString(R.string.select_least_one_zone))
        } else {
            setResult(Activity.RESULT_OK)
            saveSelection()
            finish()
        }
    }
}
