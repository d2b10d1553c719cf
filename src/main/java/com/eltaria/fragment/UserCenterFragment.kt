/*
 * Builds the user center screen: a header with the logged-in user's name or phone and avatar, a
 * fixed set of entries, and extra rows read from the app config cached in SpHelper. The profile,
 * comments, subscription and top-bar scan entries need an account, and when the user is logged out
 * they start LoginActivity for a result instead. The fixed views route their clicks through
 * onClick, because initData sets this fragment as their listener. onResume refreshes the header
 * and may open a real-name verification dialog. LoginStateEvent and DisplayConfigChangeEvent from
 * the event bus refresh the header and the visibility of the subscription entry.
 */
package com.eltaria.fragment

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bean.UserBo
import com.eltaria.activity.FavoritesActivity
import com.eltaria.activity.GBAccountMyRssActivity
import com.eltaria.activity.LoginActivity
import com.eltaria.activity.MainActivity
import com.eltaria.activity.MyCommentActivity
import com.eltaria.activity.QRCodeScanActivity
import com.eltaria.activity.ReadRecordActivity
import com.eltaria.activity.SZBWebViewActivity
import com.eltaria.activity.SettingActivity
import com.eltaria.activity.UserInfoActivity
import com.eltaria.events.DisplayConfigChangeEvent
import com.eltaria.events.LoginStateEvent
import com.eltaria.utils.EventBusManager
import com.eltaria.utils.PropertiesUtil
import com.eltaria.utils.RealNameAuthHelper
import com.eltaria.utils.SpHelper
import com.eltaria.utils.UseUtil
import com.eltaria.utils.UserManager
import com.eltaria.view.TopBar
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.DensityUtil
import com.velneria.baseblock.util.image.ImageLoaders
import kotlinx.android.synthetic.main.fragment_usercenter.*
import org.greenrobot.eventbus.Subscribe

class UserCenterFragment : BaseFragment() {
    companion object {
        /**
         * Request code passed to LoginActivity.startForResult by every login prompt on this
         * screen.
         */
        private const val REQUEST_CODE_LOGIN = 0x544
        fun newInstance(): UserCenterFragment {
            return UserCenterFragment()

        }
    }

    override fun initData() {
        super.initData()
        // The toggle icon and the status bar top padding are applied only when the host is
        // MainActivity.
        if (activity is MainActivity) {
            top_bar.setLeftIcon(R.mipmap.ic_toggle)
            top_bar?.apply {
                setPadding(paddingLeft, DensityUtil.getStatusBarHeight(mContext), paddingRight, paddingBottom)
            }
        }
        updateRssVisibility()
        top_bar.listener = object : TopBar.OnItemClickListener {
            override fun onTopBarItemClick(v: View?, position: Int) {
                // Position 1 toggles the drawer, and 4 or 5 opens the QR scanner when logged in
                // and the login screen otherwise; other positions are ignored.
                when (position) {
                    1 -> {
                        val act = activity
                        if (act is MainActivity) {
                            act.toggleDrawer()
                        }
                    }
                    4, 5 -> {
                        if (UserManager.isLogin()) {
                            QRCodeScanActivity.start(mContext)
                        } else {
                            LoginActivity.startForResult(this@UserCenterFragment, REQUEST_CODE_LOGIN)
                        }
                    }
                }
            }
        }
        // Registers this fragment so both @Subscribe methods below receive their events.
        EventBusManager.register(this)
        //数据加载
        addExtraItems(SpHelper.appExtra?.app_usercenter_extra)

        // Each of these views uses this fragment as its listener, so clicks land in onClick below
        // and are dispatched by view id.
        iv_avatar.setOnClickListener(this)
        tv_name.setOnClickListener(this)
        layout_readrecord.setOnClickListener(this)
        layout_favorites.setOnClickListener(this)
        layout_bbs.setOnClickListener(this)
        layout_score.setOnClickListener(this)
        layout_rss.setOnClickListener(this)
        layout_setting.setOnClickListener(this)
        updateRssVisibility()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_avatar, R.id.tv_name -> if (!UserManager.isLogin()) {
                LoginActivity.startForResult(this, REQUEST_CODE_LOGIN)
            } else {
                UserInfoActivity.start(mContext)
            }
            R.id.layout_bbs -> if (!UserManager.isLogin()) {
                LoginActivity.startForResult(this, REQUEST_CODE_LOGIN)
            } else {
                MyCommentActivity.start(mContext)
            }
            R.id.layout_setting -> SettingActivity.start(mContext)
            R.id.layout_score -> {
                // The path is appended directly to PropertiesUtil.getBaseUrl() with no separator
                // added. "1" fills the same argument that addExtraItem fills from canShare.
                val url = "${PropertiesUtil.getBaseUrl()}remote-api/duibaUrl.do"
                SZBWebViewActivity.start(mContext, url, "1", true)
            }
            R.id.layout_readrecord -> ReadRecordActivity.start(mContext)
            R.id.layout_favorites -> FavoritesActivity.start(mContext)
            R.id.layout_rss -> if (!UserManager.isLogin()) {
                LoginActivity.startForResult(this, REQUEST_CODE_LOGIN)
            } else {
                GBAccountMyRssActivity.start(mContext)
            }
        }
    }

    /**
     * A null list adds nothing. Only maps whose "open" value is exactly "1" become rows, and they
     * are appended to layout_itemlist in list order.
     */
    private fun addExtraItems(datas: List<Map<String, String>>?) {

        if (datas == null) {
            return
        }
        for (map in datas) {
            if (map["open"] == "1") {
                addExtraItem(map)
            }

        }
    }

    private fun addExtraItem(map: Map<String, String>) {
        val imageUrl: String? = map["imageurl"]
        val name: String? = map["name"]
        // A missing or empty canShare falls back to "0": {"canShare": ""} gives "0", while
        // {"canShare": "1"} gives "1".
        val shareFlag = if (!TextUtils.isEmpty(map["canShare"])) map["canShare"]!! else "0"
        val url: String? = map["url"]
        val container = View.inflate(mContext, R.layout.view_usercentenerextra_item, null)
        val ivIcon = container.findViewById<ImageView>(R.id.ic_icon)
        val tvText = container.findViewById<TextView>(R.id.tv_text)
        // The icon is loaded only for a non-empty imageurl; otherwise the image view keeps
        // whatever the row layout sets.
        imageUrl.takeIf { !it.isNullOrEmpty() }?.apply {
            ImageLoaders.ofFragment(this@UserCenterFragment).loadString(imageUrl).into(ivIcon)
        }
        name.takeIf { !it.isNullOrEmpty() }?.apply {
            tvText.text = name
        }
        // The row is added at full width and 50 dp high, converted to pixels for this context.
        layout_itemlist.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, UseUtil.dpToPx(mContext, 50f))
        // A row without a url is still added but gets no click listener; its click passes null as
        // the last argument, where the score entry passes true.
        url.takeIf { !it.isNullOrEmpty() }?.apply {

            container.setOnClickListener {
                SZBWebViewActivity.start(mContext, url, shareFlag, null)
            }
        }
    }

    /**
     * The name is preferred and the phone is used only when the name is empty; if both are empty,
     * tv_name keeps its previous text. The avatar is loaded from userPhoto in every logged-in
     * case. When logged in, getUser is assumed to return a user because of the !!.
     */
    private fun refreshUserInfo() {
        if (UserManager.isLogin()) {
            val bo = UserManager.getUser(mContext)
            val name = bo!!.userName
            val mobile = bo.userPhone
            val avatar = bo.userPhoto
            //比较nickname和phone

            if (!TextUtils.isEmpty(name)) {
                //1.nickname非空
                tv_name.text = name
            } else if (!TextUtils.isEmpty(mobile)) {
                tv_name.text = mobile
            }
            ImageLoaders.ofFragment(this).loadString(avatar).into(iv_avatar)
        } else {
            // The logged-out state resets all three header parts, including the score text, to
            // their defaults.
            tv_name.setText(R.string.text_main_nologin)
            tv_score.text = "0"
            iv_avatar.setImageResource(R.mipmap.ic_default_header_pic)
        }
    }


    /**
     * The dialog opens only when a stored user exists, idVerify is null and identifyType is not 0.
     * For example, identifyType 1 with a null idVerify shows it, while identifyType 0 never does.
     */
    private fun checkRealNameAuth() {
        val bo = UserManager.getUser(mContext)

        if (bo != null && bo.idVerify == null && bo.identifyType != 0) {
            showRealNameAuthDialog(bo)
        }
    }

    private fun showRealNameAuthDialog(bo: UserBo) {
        RealNameAuthHelper.showAuthDialog(this, bo, object : RealNameAuthHelper.OnButtonClickListener {
            override fun onCancel(dialog: DialogInterface, userBo: UserBo) {
                dialog.dismiss()
            }

            // On confirm, the header is refreshed only when the returned user has identifyType 1;
            // this callback does not dismiss the dialog, unlike onCancel.
            override fun onConfirm(dialog: DialogInterface, userBo: UserBo) {
                if (userBo.identifyType == 1) {
                    refreshUserInfo()
                }
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result for request code 17794 with a result code other than 627 is handled
        // here, and the header is refreshed only when the stored user's identifyType is 1.
        if (requestCode == 17794 && resultCode != 627) {
            val bo = UserManager.getUser(mContext)
            if (bo != null) {
                if (bo.identifyType == 1) {
                    refreshUserInfo()
                }
            }
        }
    }

    /**
     * Runs on every resume, so returning from another screen updates the header, and the
     * verification dialog can appear again while its condition still holds.
     */
    override fun onResume() {
        refreshUserInfo()
        checkRealNameAuth()
        super.onResume()
    }


    private fun updateRssVisibility() {
        // The subscription entry is hidden while SpHelper.isDisableGbhEntry is true; it runs in
        // initData and on each DisplayConfigChangeEvent.
        layout_rss.visibility = if (SpHelper.isDisableGbhEntry) View.GONE else View.VISIBLE
    }


    @Subscribe
    fun onEventMainThread(event: DisplayConfigChangeEvent) {

        updateRssVisibility()
    }


    @Subscribe
    fun onLoginStateChange(event: LoginStateEvent) {
        // Any login state change rebuilds the header from the currently stored user.
        refreshUserInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_usercenter
    }

}
