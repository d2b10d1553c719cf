/*
 * Provides a shared base screen for the app's activities, built on RxAppCompatActivity. onCreate
 * runs a fixed setup sequence: orientation, layout, context, registration with AppManager, intent
 * extras, top bar listener, push on or off, status bar tint. It then calls the initData and
 * initView hooks. Subclasses customise it by overriding getLayoutId, isLandscape,
 * shouldTintStatusBar and interceptTopBarBack. The class also adds page analytics tied to resume
 * and pause, and Rx transformers that emit on the main thread and dispose when the activity is
 * destroyed.
 */
package com.eltaria.activity

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.eltaria.utils.EventBusManager
import com.eltaria.utils.PageAnalyticsHelper
import com.eltaria.utils.RealNameAuthHelper
import com.eltaria.utils.SpHelper
import com.eltaria.view.TopBar
import com.velneria.baseblock.util.AppManager
import com.gmedia.dayooapp.R
import com.nostra13.universalimageloader.core.ImageLoader
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.umeng.message.PushAgent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Description: app基类activity
 */
open class BaseActivity : RxAppCompatActivity(), View.OnClickListener, TopBar.OnItemClickListener {
    companion object {
        const val ADD_FAVORITE_FLAG = "1"
        const val DELETE_FAVORITE_FLAG = "2"
    }

    @JvmField
    protected var extras: Bundle? = null
    protected var topBar: TopBar? = null
    protected lateinit var context: Context
    @JvmField
    protected val imageLoader: ImageLoader = ImageLoader.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate, so portrait is applied unless a subclass
        // overrides isLandscape to return true.
        if (!isLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        // A layout id of 0 means no content is set, so findViewById for the top bar then finds
        // nothing and topBar stays null.
        if (layoutId != 0) {
            setContentView(layoutId)
        }
        context = this
        // Registered with AppManager here and removed again in onDestroy, so the two calls must
        // stay paired.
        AppManager.pushActivity(this)
        extras = this.intent.extras
        topBar = findViewById(R.id.top_bar_main)
        topBar?.listener = this

        // Push is switched on or off on every activity creation, following the saved preference.
        if (SpHelper.isPushEnable) {
            PushAgent.getInstance(context).enable(null)
        } else {
            PushAgent.getInstance(context).disable(null)
        }
        if (shouldTintStatusBar()) {
            setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
        // The hooks run last, so subclasses can already rely on context, extras and topBar inside
        // them.
        initData()
        initView()
    }

    /**
     * 返回 false 时强制竖屏
     */
    protected open fun isLandscape(): Boolean {
        return false
    }

    /**
     * 是否设置状态栏颜色
     */
    protected open fun shouldTintStatusBar(): Boolean {
        return true
    }


    @LayoutRes
    protected open fun getLayoutId(): Int {
        return 0
    }

    protected open fun initData() {
    }

    protected open fun initView() {
    }

    protected open fun interceptTopBarBack(v: View): Boolean {
        return false
    }

    @JvmOverloads
    fun setToolbar(title: CharSequence? = null, iconResId: Int? = null) {
        topBar?.setTitle(title)
        if (iconResId != null) {
            topBar?.setRightIcon(iconResId)
        }
    }

    fun setToolbar(title: CharSequence?, rightText: CharSequence?) {
        topBar?.setTitle(title)
        if (rightText != null) {
            topBar?.setRightText(rightText)
        }
    }

    @JvmOverloads
    fun setToolbar(resId: Int, iconResId: Int? = null) {
        setToolbar(getString(resId), iconResId)
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected fun setStatusBarColor(color: Int) {
        // Below API 21 the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
    }


    override fun onClick(v: View?) {
    }


    protected fun <T> getObservableTransformer(): ObservableTransformer<T, T> {
        return applySchedulers(false)
    }

    /**
     * Emissions are observed on the main thread and the subscription runs on the io scheduler.
     * Unless noLifecycle is true, the stream is bound to ActivityEvent.DESTROY, so it is disposed
     * when the activity is destroyed.
     */
    protected fun <T> applySchedulers(noLifecycle: Boolean): ObservableTransformer<T, T> {
        return object : ObservableTransformer<T, T> {
            override fun apply(observable: Observable<T>): ObservableSource<T> {
                observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).let {
                            if (!noLifecycle) {
                                return it.compose(bindUntilEvent<T>(ActivityEvent.DESTROY))
                            }
                            return it
                        }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.removeActivity(this)
        // Only unregisters when registered, so subclasses that register with EventBusManager need
        // no unregister of their own.
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The runtime class's simple name is used, so each subclass reports under its own page
        // name; start in onResume and end in onPause form a pair.
        val simpleName = this.javaClass.simpleName
        PageAnalyticsHelper.onPageStart(this, simpleName)
        PageAnalyticsHelper.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        val simpleName = this.javaClass.simpleName
        PageAnalyticsHelper.onPageEnd(this, simpleName)
        PageAnalyticsHelper.onPause(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to RealNameAuthHelper, after super.
        RealNameAuthHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onTopBarItemClick(v: View?, itemId: Int) {
        // For itemId 1 the activity finishes unless interceptTopBarBack returns true; other ids do
        // nothing here.
        when (itemId) {
            1 -> {
                if (!interceptTopBarBack(v!!)) {
                    finish()
                }
            }
        }
    }
}
