/*
 * Adapts BaseObserver's untyped callbacks to typed hooks over BaseResponse: each untyped override
 * casts the reply and delegates to a protected overload that subclasses may replace. Errors reach
 * handleError before the base error handling, and onFinish runs after the base end-of-request
 * step. One loading dialog per observer is created on first show and then reused.
 */
package com.network

import android.content.Context
import com.chad.library.R
import com.velneria.baseblock.dialog.LoadingDialog
import com.velneria.baseblock.util.LoadingDialogUtil
import com.velneria.baseblock.util.ToastUtil
import com.velneria.network.BaseObserver
import java.lang.ref.WeakReference

abstract class DefObserver<T> @JvmOverloads constructor(
        context: Context?,
        showLoading: Boolean = true,
        message: CharSequence? = context?.getString(R.string.loading)
) : BaseObserver(context?.let { WeakReference(it) }, showLoading, message) {

    val response: BaseResponse<T>? = null

    override fun isSuccessful(response: Any?): Boolean {

        // The cast assumes every reply passed in is a BaseResponse; by default success is that
        // reply's own isSuccess.
        return isSuccessful((response as BaseResponse<T>))
    }

    override fun extractData(response: Any?): Any? {
        return extractData((response as BaseResponse<T>))
    }

    override fun showMessage(response: Any?) {
        showMessage(response as BaseResponse<T>)
    }

    final override fun onError(e: Throwable) {
        handleError(e)
        super.onError(e)
    }

    override fun onRequestEnd(showLoading: Boolean) {
        super.onRequestEnd(showLoading)
        // onFinish runs after the base end-of-request handling.
        onFinish()
    }

    override fun onSuccessful(data: Any?) {
        onSuccess(data as T?)
    }

    open protected fun onSuccess(data: T?) {
    }

    open protected fun onFinish(){
    }
    open protected fun isSuccessful(o: BaseResponse<T>) = o.isSuccess()

    open protected fun extractData(t: BaseResponse<T>) = t.data

    /**
     * 错误类型
     */
    open protected fun handleError(e: Throwable) {

    }

    open protected fun showMessage(o: BaseResponse<T>) {
        ToastUtil.showToastFull(o.responseMessage())
    }

    private var loadingDialog: LoadingDialog? = null
    // The dialog is built only on the first call, so a later message is not applied to it; nothing
    // is shown once the context has been collected.
    override fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {

        reference?.get()?.let {
            if (loadingDialog == null) {
                loadingDialog =
                    LoadingDialogUtil.createLoadingDialog(it, message, null)
            }
            loadingDialog?.show()
        }
    }

    // Dismisses the cached dialog whatever reference is passed, and does nothing if no dialog was
    // ever shown.
    override fun hideLoading(reference: WeakReference<Context>?) {
        loadingDialog?.dismiss()
    }
}
