/*
 * Shows and dismisses at most one tracked LoadingDialog at a time. Showing a new dialog dismisses
 * the tracked one first. A dialog is cancelable only when a cancel listener is given. Dismissal
 * always clears the tracked reference, even when dismiss fails.
 */
package com.velneria.baseblock.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.velneria.baseblock.R
import com.velneria.baseblock.dialog.LoadingDialog

/**
 * Description: 加载dialog
 */
object LoadingDialogUtil {
    /**
     * The single tracked dialog, or null when none is showing.
     */
    private var currentDialog: Dialog? = null

    @JvmStatic
    fun createLoadingDialog(
        context: Context,
        message: CharSequence? = context.getString(R.string.loading),
        listener: DialogInterface.OnCancelListener? = null
    ): LoadingDialog {
        val loadingDialog = LoadingDialog(context).apply {
            setMessage(message)
            // Without a listener, neither touches outside nor back cancel the dialog.
            setCanceledOnTouchOutside(listener != null)
            setCancelable(listener != null)
            // Clears currentDialog, when it is this dialog, before the caller's listener runs, so the listener can show a
            // new dialog.
            setOnCancelListener {
                // Dialogs made by createLoadingDialog alone are never tracked, so canceling them
                // leaves currentDialog alone.
                if (currentDialog === it) dismissLoading()
                listener?.onCancel(it)
            }
        }
        return loadingDialog
    }

    /**
     * @param message : 弹出中间信息
     */
    @JvmOverloads
    @JvmStatic
    fun showLoading(
        context: Context,
        message: CharSequence? = context.getString(R.string.loading),
        listener: DialogInterface.OnCancelListener? = null
    ) {
        // Replaces the tracked dialog; an older one would otherwise stay on screen untracked.
        if (currentDialog != null)
            dismissLoading()
        currentDialog = createLoadingDialog(context, message, listener).apply { show() }
    }

    /**
     *
     * @param res : 资源文件ID
     */
    @JvmOverloads
    @JvmStatic
    fun showLoadingRes(
        context: Context,
        res: Int,
        listener: DialogInterface.OnCancelListener? = null
    ) {
        showLoading(context, context.getString(res), listener)
    }

    /**
     * 释放掉对话框 ，并且置空
     */
    @JvmStatic
    fun dismissLoading() {
        // The empty catch absorbs the !! failure when nothing is tracked, and any error from
        // dismiss; finally clears the reference in every case.
        try {
            currentDialog!!.dismiss()
        } catch (e: Exception) {
        } finally {
            currentDialog = null
        }
    }

    /**
     * Posts to the main thread, so it can be called from any thread; when it runs it dismisses
     * whichever dialog is tracked at that moment, which may be newer than the one on screen when
     * it was called.
     */
    @JvmStatic
    fun dismissDelayed(delay: Long){ Handler(Looper.getMainLooper()).postDelayed({ dismissLoading() }, delay) }
}
