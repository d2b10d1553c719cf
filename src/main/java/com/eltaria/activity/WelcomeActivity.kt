/*
 * Runs the splash screen, which also checks that the user has accepted the privacy policy and user
 * agreement. initView fills caches in SpHelper and UserManager from the network: regions always,
 * and the user's profile and channels only when logged in. It then shows the cached flash advert,
 * if any, and raises the agreement overlay when acceptance is not yet stored. A once-per-second
 * handler counts down and opens GuideActivity. Three flags coordinate it with the click handlers:
 * acceptAgreement, jumpAfterAccept and navigated. If the countdown runs out before the user
 * accepts, jumpAfterAccept lets the accept button do the navigation instead.
 */
package com.eltaria.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.bean.AdvBo
import com.bean.ChannelBo
import com.bean.RegionBo
import com.bean.UserBo
import com.bumptech.glide.request.target.ImageViewTarget
import com.eltaria.EltariaApplication
import com.eltaria.utils.SpHelper
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.LogUtil
import com.velneria.baseblock.util.image.ImageLoaders

import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity() {

    // Starts from the persisted SpHelper flag in initView and turns true only when the accept
    // button is pressed; every navigation path checks it first.
    private var acceptAgreement = false
    // Set when the countdown wanted to leave but the agreement was still pending; the accept
    // button reads it to navigate at once.
    private var jumpAfterAccept = false

    override fun initView() {
        super.initView()

        acceptAgreement = SpHelper.isAcceptAgreement
        loadRegions()
        // Stays hidden until an advert image is actually delivered; loadAdvert decides whether it
        // ever appears.
        iv_adv.visibility = View.INVISIBLE

        if (UserManager.isLoggedIn()) {
            loadUser(UserManager.getUserId(this))
            loadChannels()
        }

        // Every path through loadAdvert ends up sending the first countdown tick: no cover, image
        // shown, or load failed.
        loadAdvert()
        if (!acceptAgreement) {
            showProtocol()
        }

        iv_adv.setOnClickListener(this)
        tv_time.setOnClickListener(this)
        btn_accept.setOnClickListener(this)
        tv_reject.setOnClickListener(this)
    }

    private fun showProtocol() {
        fl_protocol.visibility = View.VISIBLE
        val appName = getString(R.string.my_app_name)
        val privacy = "《$appName" + "APP隐私权政策》"
        val protocol = "《$appName" + "APP用户协议》"
        val content = "感谢您信任并使用$appName\n\n我们非常重视您的隐私保护和个人信息保护。在您使用我们提供的服务之前，请务必认真阅读$privacy" +
                "和$protocol" + "全部条款，您同意并接受全部协议条款后方可使用全部服务"
        val builder = SpannableStringBuilder(content)

        // Both names are built into content just above, so neither index is -1 and each span
        // covers exactly the bracketed title.
        val startIndexPrivacy = content.indexOf(privacy)
        val startIndexProtocol = content.indexOf(protocol)

        val policyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                SZBWebViewActivity.start(context, NetworkManager.privacyUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
            }

        }
        builder.setSpan(policyClickableSpan, startIndexPrivacy,
                startIndexPrivacy + privacy.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val userClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                SZBWebViewActivity.start(context, NetworkManager.userProtocolUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
            }

        }
        builder.setSpan(userClickableSpan, startIndexProtocol,
                startIndexProtocol + protocol.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        tv_protocol.text = builder
        // Without LinkMovementMethod the ClickableSpan onClick callbacks never fire; the
        // transparent highlight stops a tapped link from getting a colored background.
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()
        tv_protocol.highlightColor = Color.TRANSPARENT
    }

    // Stores the user's channel list in SpHelper.myChannel on success; nothing here waits for the
    // result.
    private fun loadChannels() {
        NetworkManager.remoteApi
                .getUserChannels(UserManager.getUserId(context))
                .compose(applySchedulers(true))
                .subscribe(object : DefObserver<List<ChannelBo>>(context, false) {
                    override fun onSuccess(t: List<ChannelBo>?) {
                        SpHelper.myChannel = t
                    }
                })
    }

    private fun loadRegions() {
        NetworkManager.remoteApi
                .getStreetAreas()
                .compose(applySchedulers(true))
                .subscribe(object : DefObserver<List<RegionBo>>(context, false) {
                    override fun onSuccess(t: List<RegionBo>?) {
                        SpHelper.allRegionStreet = t
                    }
                })
    }

    // Copied from the cached advert in loadAdvert and read only by the iv_adv click branch.
    private var link: String? = null
    private var mall: Boolean = false
    private fun loadAdvert() {
        // A missing cached advert becomes an empty AdvBo, so a null flash ad takes the no-cover
        // path and the countdown starts with no image.
        val spAdv = SpHelper.flashAd ?: AdvBo()
        if (spAdv.cover_3.isNullOrEmpty()) {
            handler.sendEmptyMessage(0)
            return
        }
        this.link = spAdv.link
        this.mall = spAdv.mall
        ImageLoaders.ofFragmentActivity(this)
                .loadObject(spAdv.cover_3)
                .fallback(null)
                .error(null as Drawable?)
                .error(R.color.transparent)
                .into(object : ImageViewTarget<Drawable>(iv_adv) {
                    override fun setResource(resource: Drawable?) {
                        // ImageViewTarget also passes null here when a load starts, fails or is
                        // cleared; only a shown image starts the countdown.
                        if (resource == null) return
                        val gifDrawable = resource as Drawable?
                        showDrawable(gifDrawable)
                    }

                    // Clears the ImageView at load start, so a stale image is not shown while the
                    // new one loads.
                    override fun onLoadStarted(errorDrawable: Drawable?) {
                        super.onLoadStarted(errorDrawable)
                        setDrawable(null)
                    }

                    // Reveals the advert and the skip label together, then sends the first
                    // countdown tick.
                    private fun showDrawable(gifDrawable: Drawable?) {
                        LogUtil.log("setResource")
                        iv_adv.setImageDrawable(gifDrawable)
                        iv_adv.visibility = View.VISIBLE
                        tv_time.visibility = View.VISIBLE
                        handler.sendEmptyMessage(0)
                    }

                    // A failed load still sends the first tick, so the splash screen moves on
                    // without an image.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        LogUtil.log("onLoadFailed")
                        super.onLoadFailed(errorDrawable)
                        handler.sendEmptyMessage(0)
                    }
                })
    }

    private fun loadUser(userId: String?) {
        // An empty or null id skips the request, leaving the stored user as it was.
        if (userId.isNullOrEmpty()) return
        NetworkManager.remoteUserApi
                .getUserInfo(userId)
                .compose(getObservableTransformer())
                .subscribe(object : DefObserver<UserBo>(context, false) {
                    override fun onSuccess(t: UserBo?) {
                        UserManager.saveUser(context, t)
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    // Back is swallowed, so the splash can be left only through the countdown, a click, or
    // accepting or rejecting.
    override fun onBackPressed() {
    }

    // Returning true consumes every key event, not just Back.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    override fun shouldTintStatusBar(): Boolean {
        return false
    }

    private var navigated = false
    // Decremented before display, so the label reads 3, 2, 1, 0 on successive ticks.
    private var countdown = 4
    // Ticks once per second; leaves the splash screen only after the agreement has been accepted
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            countdown--
            tv_time.text = "$countdown 跳过"
            // Once GuideActivity has been launched on the tick that reaches 1, the next tick lands
            // here and finishes this screen, or defers to the accept button if agreement is still
            // pending.
            if (navigated) {
                if (acceptAgreement) {
                    finish()
                } else {
                    jumpAfterAccept = true
                }
                return
            }
            // Removing message 0 drops any duplicate ticks still queued, so the countdown stops
            // for good.
            if (countdown <= 0) {
                this.removeMessages(0)
                tv_time.visibility = View.GONE
                if (acceptAgreement) {
                    finish()
                } else {
                    jumpAfterAccept = true
                }
            } else if (countdown <= 1 && !navigated) {
                if (acceptAgreement) {
                    navigated = true
                    sendEmptyMessageDelayed(0, 1_000)
                    GuideActivity.start(context)
                } else {
                    jumpAfterAccept = true
                }
            } else {
                sendEmptyMessageDelayed(0, 1_000)
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Skip works only after acceptance and only once; cancelling pending ticks keeps the
            // handler from navigating a second time.
            R.id.tv_time -> {
                if (!acceptAgreement) return
                if (navigated) return
                handler.removeMessages(0)
                navigated = true
                tv_time.visibility = View.GONE
                GuideActivity.start(context)
                finish()
            }
            R.id.iv_adv -> {
                if (!acceptAgreement) return
                if (navigated) return
                // Mall adverts open MainActivity with 3 and the link. Other adverts open the guide
                // with the link's web page on top of it. A non-mall advert with no link ignores
                // the click and the countdown keeps running.
                if (mall) {
                    handler.removeMessages(0)
                    navigated = true
                    MainActivity.start(context, 3, link)
                    finish()
                } else {
                    if (!link.isNullOrEmpty()) {
                        handler.removeMessages(0)
                        navigated = true
                        GuideActivity.start(context)
                        SZBWebViewActivity.start(context, link)
                        finish()
                    }
                }
            }
            // Persists acceptance and initialises the SDK. If the countdown had already given up
            // waiting, jumpAfterAccept makes this click navigate; otherwise the still-running
            // ticks navigate later.
            R.id.btn_accept -> {
                fl_protocol.visibility = View.GONE
                acceptAgreement = true
                SpHelper.isAcceptAgreement = true
                EltariaApplication.instance.initSDK()
                if (jumpAfterAccept) {
                    handler.removeMessages(0)
                    GuideActivity.start(context)
                    finish()
                }

            }
            // Rejecting the agreement ends the whole process rather than just closing this screen.
            R.id.tv_reject -> System.exit(0)
        }
    }
}
