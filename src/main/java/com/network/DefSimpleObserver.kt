/*
 * Typed counterpart of DefObserver built on BaseSimpleObserver: replies already have a
 * BaseResponse subtype, so success and the toast text come straight from the reply without casts.
 * Errors go to the overridable handleError before the base handling, and a single loading dialog
 * is created lazily per observer and reused.
 */
package com.network

import android.content.Context
import com.chad.library.R
import com.velneria.baseblock.dialog.LoadingDialog
import com.velneria.baseblock.util.LoadingDialogUtil
import com.velneria.baseblock.util.ToastUtil
import com.velneria.network.BaseSimpleObserver
import java.lang.ref.WeakReference

abstract class DefSimpleObserver<T : BaseResponse<Any>> @JvmOverloads constructor(
        context: Context?,
        showLoading: Boolean = true,
        message: CharSequence? = context?.getString(R.string.loading)
) : BaseSimpleObserver<T>(context?.let { WeakReference(it) }, showLoading, message) {

    // Final, so subclasses cannot bypass the handleError-then-base order and can only hook in
    // through handleError.
    final override fun onError(e: Throwable) {
        handleError(e)
        super.onError(e)
    }

    /**
     * 子类是否需要做统一的网络错误处理
     */
    open protected fun handleError(e: Throwable) {

    }

    override fun isSuccess(o: T): Boolean {
        return o.isSuccess()
    }

    override fun showMessage(o: T) {
        ToastUtil.showToastFull(o.responseMessage())
    }

    private var loadingDialog: LoadingDialog? = null
    // Shows nothing if the context is gone, and the message given on the first call fixes the
    // dialog text.
    override fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {

        reference?.get()?.let {
            if (loadingDialog == null) {
                loadingDialog =
                    LoadingDialogUtil.createLoadingDialog(it, message, null)
            }
            loadingDialog?.show()
        }
    }

    override fun hideLoading(reference: WeakReference<Context>?) {
        loadingDialog?.dismiss()
    }
}
