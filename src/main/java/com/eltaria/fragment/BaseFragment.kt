/*
 * Gives screens a base fragment that inflates one root view per instance and keeps it, then runs
 * initData after each onCreate once a view exists. It sends page start and end events to
 * PageAnalyticsHelper as the visibility hint changes, but only after the root view exists. It also
 * offers an Rx transformer that ties a stream's threads and lifetime to the fragment. Activity
 * results go to RealNameAuthHelper, and the EventBusManager registration is dropped on destroy.
 * Child views that have been looked up are cached until the view is destroyed.
 */
package com.eltaria.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.ButterKnife
import com.eltaria.utils.EventBusManager
import com.eltaria.utils.PageAnalyticsHelper
import com.eltaria.utils.RealNameAuthHelper
import com.nostra13.universalimageloader.core.ImageLoader
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.components.support.RxFragment
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

open class BaseFragment : RxFragment(), View.OnClickListener {

    protected lateinit var mContext: Context
    @JvmField
    protected val imageLoader: ImageLoader = ImageLoader.getInstance()

    @JvmField
    protected var arguments: Bundle? = null

    @JvmField
    protected var rootView: View? = null
    /**
     * True between a reported page start and its matching end, so the start and end events always
     * come in pairs.
     */
    private var pageStarted = false
    /**
     * Set in onCreate and cleared in onViewCreated, so a view recreated without a new onCreate
     * does not run initData again.
     */
    private var dataPending = false
    /**
     * Created on the first lookup and emptied in onDestroyView, so lookups never return views from
     * an old hierarchy.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * 子类可覆盖以自定义页面名称。
     */
    protected open fun getPageName(): String = javaClass.simpleName

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeping rootView means a view recreated from the back stack reuses the same tree, and
        // onRootViewInflated runs only once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            rootView?.let { onRootViewInflated(it) }
        }
        return rootView
    }

    protected fun inflateView(inflater: LayoutInflater, layoutId: Int, container: ViewGroup?): View {
        val view = inflater.inflate(layoutId, container, false)
        // Binds this fragment's annotated members to the given view, which the onCreateView path
        // does not do.
        ButterKnife.inject(this, view)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData runs once the view exists, once for each onCreate.
        dataPending = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dataPending) {
            dataPending = false
            initData()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // Reads the bundle once per attach, so bundles set later are not seen through this field.
        arguments = getArguments()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hints that arrive before inflation are ignored, so no page event is sent for a fragment
        // that has no view.
        if (rootView == null) return
        if (isVisibleToUser) {
            if (!pageStarted) {
                pageStarted = true
                PageAnalyticsHelper.onPageStart(mContext, getPageName())
            }
        } else {
            if (pageStarted) {
                pageStarted = false
                PageAnalyticsHelper.onPageEnd(mContext, getPageName())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check lets subclasses that never registered skip the unregister call.
        if (EventBusManager.isRegistered(this)) {
            EventBusManager.unregister(this)
        }
    }

    /**
     * 绑定到 DESTROY 事件的 RxLifecycle，并统一线程调度：
     * - 上游在 IO 线程执行耗时操作；
     * - 下游在主线程更新 UI；
     * - 订阅随 DESTROY 事件自动取消。
     */
    protected fun <T> bindUntilDestroy(): ObservableTransformer<T, T> {
        // compose comes after observeOn, so the stream is cut at DESTROY on the main thread, where
        // items are delivered.
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result reaches the helper after super, whatever its request code.
        RealNameAuthHelper.handleActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Subclasses override this to choose the layout that onCreateView inflates.
     */
    protected open fun getLayoutId(): Int = 0

    /**
     * 子类可在此做根视图相关初始化。
     */
    protected open fun onRootViewInflated(rootView: View) {}

    /**
     * 初始化数据，在 [onViewCreated] 中调用，此时视图已存在。
     */
    protected open fun initData() {}

    /**
     * 获取缓存视图，避免重复 findViewById。
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A view that was not found leaves no usable entry, so the next call searches the tree
        // again.
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view tree is gone here, so any cached views would be stale.
        clearViewCache()
    }

    override fun onClick(v: View) {
        // 子类可覆盖
    }
}
