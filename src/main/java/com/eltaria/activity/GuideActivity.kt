/*
 * Runs the first-launch guide: three full-screen images are paged in a ViewPager, and a tap on the
 * last one opens MainActivity and closes this screen. While the user pages, loadData fires four
 * independent requests, and each successful result is written into SpHelper. initView also clears
 * SpHelper.isFirstRun and asks for location, storage, camera and microphone permissions. None of
 * these steps waits for another, and a refused permission only produces a log line and a toast.
 */
package com.eltaria.activity

import android.Manifest
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.bean.ChannelBo
import com.bean.NewsBo
import com.eltaria.adapter.GuidePagerAdapter
import com.eltaria.utils.AppIdUtil
import com.eltaria.utils.SpHelper
import com.gmedia.dayooapp.R
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.LogUtil
import com.velneria.baseblock.util.ToastUtil
import com.velneria.network.BaseSimpleObserver
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

class GuideActivity : BaseActivity() {

    companion object {
        /**
         * Page size for the first page of channel "1" news and of the notice list fetched in
         * loadData.
         */
        const val PAGE_SIZE = 20
        /**
         * Forwards to MainActivity.start, so this entry point opens the main screen rather than
         * the guide.
         */
        fun start(context: Context) {
            MainActivity.start(context)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    //启动引导页的图片ID
    private val launchImages = intArrayOf(R.mipmap.img_launch_first, R.mipmap.img_launch_second, R.mipmap.img_launch_third)

    override fun initView() {
        super.initView()

        loadData()
        initViewPager()
        // Cleared as soon as the guide is built, before the user has paged to the end.
        SpHelper.isFirstRun = false
        RxPermissions(this)
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .subscribe(object : BaseSimpleObserver<Permission>(null, false) {

                    // A Permission counts as success only when it is granted; onFailure below logs
                    // the refused name and shows a toast.
                    override fun isSuccess(t: Permission): Boolean {
                        return t.granted
                    }

                    override fun onFailure(t: Permission) {
                        super.onFailure(t)

                        LogUtil.log("用户拒绝了权限：" + t.name)
                        ToastUtil.showToastFull("缺少权限，可能部分功能无法正常运行")
                    }

                    // Left empty so these hooks do nothing for permission results; onSuccess below
                    // is empty too.
                    override fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {}

                    override fun showToast(reference: WeakReference<Context>?, message: CharSequence?) {}

                    override fun onSuccess(t: Permission?) {}
                })
    }

    private fun loadData() {
        //加载频道列表
        NetworkManager.remoteApi.getAllChannels()
                .compose(applySchedulers(true))
                .subscribe(object : DefObserver<List<ChannelBo>?>(context, false) {
                    override fun onSuccess(responseList: List<ChannelBo>?) {
                        // The list is stored as received, including null.
                        SpHelper.allChannel = responseList
                    }

                })

        NetworkManager.remoteApi.getChannelFocusImages("1", AppIdUtil.getAppId(), Build.MODEL)
                .compose(applySchedulers(true))
                .subscribe(object : DefObserver<List<NewsBo>?>(context, false) {
                    override fun onSuccess(responseList: List<NewsBo>?) {
                        // Saved under an empty channel id, while the news list below is saved
                        // under "1".
                        SpHelper.setBannerByChannelId(responseList, "")
                    }

                })

        // Asks for the first page (index 1) of channel "1" news, PAGE_SIZE = 20 items.
        NetworkManager.remoteApi.getChannelNews("1", PAGE_SIZE, 1, AppIdUtil.getAppId(), Build.MODEL)
                .compose(applySchedulers(true))
                .subscribe(object : DefObserver<List<NewsBo>?>(context, false) {
                    override fun onSuccess(responseList: List<NewsBo>?) {
                        SpHelper.setDataByChannelId(responseList, "1")
                    }

                })

        NetworkManager.remoteApi.getNoticeNews("", "", PAGE_SIZE, 1)
                .compose(applySchedulers(true))
                .subscribe(object : DefObserver<List<NewsBo>?>(context, false) {
                    override fun onSuccess(t: List<NewsBo>?) {
                        SpHelper.noticeList = t
                    }

                })
    }

    private fun initViewPager() {
        val views = ArrayList<View>()
        // One LayoutParams instance is shared by all three pages. FIT_XY stretches each image to
        // fill the page without keeping its aspect ratio.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        for (res in launchImages) {
            val imageView = ImageView(this)
            imageView.layoutParams = params
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(res)
            views.add(imageView)
        }
        val pagerAdapter = GuidePagerAdapter(views)
        val viewPager = findViewById<ViewPager>(R.id.vp)
        viewPager.adapter = pagerAdapter

        // Index 2 is the third and last page, and only it reacts to a click.
        views[2].setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                MainActivity.start(context)
                // Closes the guide so Back from the main screen does not return here.
                finish()
            }
        })

    }
}
