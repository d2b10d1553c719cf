/*
 * Observer that counts every item as a success and suppresses error toasts; onSuccess keeps its
 * empty default.
 */
package com.velneria.network

import android.content.Context
import java.lang.ref.WeakReference

/**
 * 只发请求不关心结果：不显示加载框，也不提示任何信息
 */
class SilentObserver<T> @JvmOverloads constructor(context: Context? = null) :
    BaseSimpleObserver<T>(context?.let { WeakReference(it) }, false) {

    override fun isSuccess(t: T): Boolean = true

    override fun showToast(reference: WeakReference<Context>?, message: CharSequence?) {
    }
}
