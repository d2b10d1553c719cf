/*
 * Generic counterpart of BaseObserver that passes each item itself to onSuccess or onFailure, with
 * every callback open to overrides; errors also toast the throwable's message before onFinish
 * runs.
 */
package com.velneria.network

import android.content.Context
import com.velneria.baseblock.util.ToastUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * 通用观察者：由 isSuccess 判断结果，分别回调 onSuccess / onFailure；
 * 出错时提示错误信息，结束（完成或出错）时回调 onFinish。
 */
abstract class BaseSimpleObserver<T> @JvmOverloads constructor(
    private val reference: WeakReference<Context>?,
    private val showLoading: Boolean,
    private val message: CharSequence? = null
) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        if (showLoading) {
            showLoading(reference, message)
        }
    }

    override fun onNext(t: T) {
        if (isSuccess(t)) {
            onSuccess(t)
        } else {
            onFailure(t)
        }
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        // showToast is called even when the throwable has no message, in which case ToastUtil
        // receives null.
        showToast(reference, e.message)
        onFinish(showLoading)
    }

    override fun onComplete() {
        onFinish(showLoading)
    }

    protected abstract fun isSuccess(t: T): Boolean

    protected open fun onSuccess(t: T?) {
    }

    /**
     * By default a failed item goes to showMessage, which does nothing until overridden.
     */
    protected open fun onFailure(t: T) {
        showMessage(t)
    }

    protected open fun showMessage(t: T) {
    }

    /**
     * Runs once per subscription, since an Observer receives either onComplete or onError but not
     * both.
     */
    protected open fun onFinish(showLoading: Boolean) {
        if (showLoading) {
            hideLoading(reference)
        }
    }

    open fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {
    }

    open fun hideLoading(reference: WeakReference<Context>?) {
    }

    open fun showToast(reference: WeakReference<Context>?, message: CharSequence?) {
        ToastUtil.showToast(message?.toString())
    }
}
