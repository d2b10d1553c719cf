/*
 * Modal loading dialog with an optional message and a progress bar. A message set before the
 * dialog is shown is stored and applied in onCreate. One back press shows a toast; a second press
 * within 2.2 seconds cancels the dialog, which fires any OnCancelListener.
 */
package com.velneria.baseblock.dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.ContentLoadingProgressBar
import com.velneria.baseblock.R
import com.velneria.baseblock.util.ToastUtil

class LoadingDialog(context: Context) : AppCompatDialog(context) {
    /**
     * Stays 0 until the first press, so the first press always takes the toast branch.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Kept here because the views exist only after onCreate, which is when it is applied.
     */
    private var message: CharSequence? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_msg)!!.text = message
        if (message.isNullOrEmpty()) { findViewById<TextView>(R.id.tv_msg)!!.visibility = View.GONE }
        else findViewById<TextView>(R.id.tv_msg)!!.visibility = View.VISIBLE
        // Dims the content behind the dialog only lightly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.setDimAmount(0.2f)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val time = System.currentTimeMillis()
        // Example: presses at 1000 ms and 2500 ms differ by 1500 < 2200, so the second press
        // cancels; a press at 4000 ms instead shows the toast again and restarts the window.
        if (time - lastBackPressTime < 2200) this.cancel()
        else {
            ToastUtil.showToastResource(R.string.push_again_to_cancel)
            lastBackPressTime = time
        }
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        // Before the dialog is shown the view lookup would return null, so only the stored value
        // changes.
        if (isShowing) {
            findViewById<TextView>(R.id.tv_msg)!!.text = this.message
            if (this.message.isNullOrEmpty()) { findViewById<TextView>(R.id.tv_msg)!!.visibility = View.GONE }
            else findViewById<TextView>(R.id.tv_msg)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Call only after the dialog is shown; before onCreate the lookup yields null and the !!
     * throws.
     */
    fun setProgress(progress: Int) {
        findViewById<ContentLoadingProgressBar>(R.id.progress_loading)!!.progress = progress
    }
}
