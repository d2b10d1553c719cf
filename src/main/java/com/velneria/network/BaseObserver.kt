/*
 * Observer whose final callbacks fix the order: loading hook on subscribe, a success check per
 * item, and an end hook on completion or error, with subclasses filling in the hooks.
 */
package com.velneria.network

import android.content.Context
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * 网络请求观察者：订阅时按需显示加载框，结束（完成或出错）时统一走 onRequestEnd。
 * 响应是否成功、取出的数据及失败提示由子类决定。
 */
abstract class BaseObserver(
    private val reference: WeakReference<Context>?,
    private val showLoading: Boolean,
    private val message: CharSequence?
) : Observer<Any> {

    final override fun onSubscribe(d: Disposable) {
        if (showLoading) {
            showLoading(reference, message)
        }
    }

    /**
     * Each emitted item is checked on its own, so an observable emitting several items can mix
     * successes and messages.
     */
    final override fun onNext(t: Any) {
        if (isSuccessful(t)) {
            onSuccessful(extractData(t))
        } else {
            showMessage(t)
        }
    }

    /**
     * onError is the only ending left open; an override that skips super also skips hiding the
     * loading indicator.
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()
        onRequestEnd(showLoading)
    }

    final override fun onComplete() {
        onRequestEnd(showLoading)
    }

    protected abstract fun isSuccessful(response: Any?): Boolean

    protected open fun extractData(response: Any?): Any? = response

    protected abstract fun onSuccessful(data: Any?)

    protected open fun showMessage(response: Any?) {
    }

    protected open fun onRequestEnd(showLoading: Boolean) {
        if (showLoading) {
            hideLoading(reference)
        }
    }

    /**
     * The reference may be null or already cleared, so an override must check it before using the
     * context.
     */
    protected open fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {
    }

    protected open fun hideLoading(reference: WeakReference<Context>?) {
    }
}
