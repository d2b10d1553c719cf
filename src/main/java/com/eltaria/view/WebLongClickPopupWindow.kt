/*
 * Shows a small popup menu for a long-pressed web image and offers three actions on it: share,
 * save to storage, and QR scan. Construction rejects hit results that are not images, starts
 * downloading the image on an IO thread, and wires the three menu items to onClick. Every action
 * needs the downloaded bitmap. If an action is tapped before the download ends, its code is kept
 * in pendingAction and run again once the download finishes. Share and save first request storage
 * permission and write the bitmap out as a JPEG file. Scan decodes off the main thread and opens
 * the text as a URI. Download and decode are bound to the owner's lifecycle.
 */
package com.eltaria.view

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.eltaria.utils.UseUtil
import com.eltaria.utils.qr.DecodeImage
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.ToastUtil
import com.velneria.network.BaseSimpleObserver
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.WebView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The owner only scopes the Rx subscriptions through AutoDispose. The context serves inflation,
 * permissions, startActivity and broadcasts.
 */
class WebLongClickPopupWindow private constructor(private val context: Context
                                                  , private val hitTestResult: WebView.HitTestResult
                                                  , private val owner: LifecycleOwner) : PopupWindow(),
        View.OnClickListener {

    companion object {
        /**
         * These are the values stored in pendingAction to mark which action waits for the bitmap;
         * -1 means none.
         */
        private const val SEND_TO_FRIENDS_ACTION = 1234
        private const val SAVE_IMAGE_ACTION = 1235
        private const val SCAN_QR_ACTION = 1236

        /**
         * The fragment is kept for RxPermissions, which uses it only when the context is not a
         * FragmentActivity.
         */
        fun create(fragment: Fragment, htr: WebView.HitTestResult): WebLongClickPopupWindow {
            return WebLongClickPopupWindow(fragment.requireContext(), htr, fragment).apply {
                this.fragment = fragment
            }
        }

        /**
         * The fragment stays null here, but the context is a FragmentActivity, so the fragment!!
         * branches are never reached from this factory.
         */
        fun create(activity: FragmentActivity, htr: WebView.HitTestResult): WebLongClickPopupWindow {
            return WebLongClickPopupWindow(activity, htr, activity)
        }

    }

    /**
     * The bitmap stays null until the download delivers it, and every action checks it before
     * doing work.
     */
    private var bitmap: Bitmap? = null
    private var fragment: Fragment? = null
    /**
     * Only one action can wait: a later tap before the download ends overwrites the earlier one.
     */
    private var pendingAction: Int = -1

    init {
        // Only the two image hit types pass; any other type throws, so callers must check the type
        // before calling create.
        when (hitTestResult.type) {
            WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {

            }
            else -> {
                throw IllegalArgumentException("htr type 不对")
            }
        }

        // The download starts before the menu is built, so it runs while the user reads the menu.
        loadBitmapFromNet()

        val view = View.inflate(context, R.layout.ppw_webview_longclick_menu, null)
        val sendToFriends = view.findViewById<TextView>(R.id.item_longclicked_sendtofriends)
        val saveImage = view.findViewById<TextView>(R.id.item_longclicked_saveImage)
        val qrCode = view.findViewById<TextView>(R.id.item_longclicked_QRcode)
        sendToFriends.setOnClickListener(this)
        saveImage.setOnClickListener(this)
        qrCode.setOnClickListener(this)

        contentView = view
        height = WindowManager.LayoutParams.WRAP_CONTENT
        width = UseUtil.dpToPx(context, 130F)
        isFocusable = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_longclicked_sendtofriends -> shareImage()
            R.id.item_longclicked_saveImage -> saveImage()
            R.id.item_longclicked_QRcode -> scanQr()
        }
        // The popup closes on every click, even when the action was only queued. The queued action
        // still runs later from the download's onFinish.
        dismiss()
    }

    private fun scanQr() {
        val localBitmap = bitmap
        if (localBitmap != null) {
            ToastUtil.showToast("正在扫描...")
            // subscribeOn applies to the whole upstream chain, so decodeQrCode in map runs on the
            // IO pool. observeOn moves only the subscriber to the main thread.
            Observable.just(localBitmap)
                    .map {
                        val result = DecodeImage.decodeQrCode(it)
                        result?.text ?: ""
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    // AutoDispose绑定页面生命周期
                    .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
                    .subscribe { qr ->
                        if (qr.isNotEmpty()) {
                            // The decoded text is opened with ACTION_VIEW. If no app can handle
                            // it, the raw text is shown as a toast instead.
                            val url = Uri.parse(qr)
                            val intent = Intent(Intent.ACTION_VIEW, url)
                            try {
                                context.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                e.printStackTrace()
                                ToastUtil.showToast(qr)
                            }
                        } else {
                            ToastUtil.showToastResource(R.string.two_dimensional_code_saved_successfully)
                        }
                    }
        } else {
            //等待获取图片
            pendingAction = SCAN_QR_ACTION
        }
    }


    private fun shareImage() {
        val localBitmap = bitmap
        if (localBitmap != null) {
            // RxPermissions needs a FragmentActivity or a Fragment. The context is used directly
            // when it is an activity, otherwise the stored fragment is used.
            val rxPermission = if (context is FragmentActivity) {
                RxPermissions(context)
            } else {
                RxPermissions(fragment!!)
            }
            rxPermission
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)       //权限类型
                    .subscribe { granted ->
                        // From Android 10 this permission no longer decides the write (newer
                        // versions refuse it at once), so the share is still tried there.
                        if (!granted && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            ToastUtil.showToast("没有权限")
                            return@subscribe
                        }
                        try {
                            //先保存图片，然后分享图片
                            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), generateFileName())
                            //第一步，保存图片
                            saveBitmap(localBitmap, file)
                            //第二步，分享图片
                            val share = Intent(Intent.ACTION_SEND)
                            // From Android N, file URIs passed to other apps raise
                            // FileUriExposedException, so a FileProvider URI under the app's
                            // authority is used. Older versions get a plain file URI.
                            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider", file)
                            } else {
                                Uri.fromFile(file)
                            }
                            share.type = "image/*"
                            share.putExtra(Intent.EXTRA_STREAM, uri)
                            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // The share intent is wrapped in a chooser so the user picks the
                            // target app each time.
                            context.startActivity(Intent.createChooser(share, "分享"))
                        } catch (e: IOException) {
                            e.printStackTrace()
                            ToastUtil.showToast("分享发生错误")
                        }
                    }
        } else {
            //等待获取图片
            pendingAction = SEND_TO_FRIENDS_ACTION
        }
    }

    private fun saveImage() {
        val localBitmap = bitmap
        if (localBitmap != null) {
            val rxPermission = if (context is FragmentActivity) {
                RxPermissions(context)
            } else {
                RxPermissions(fragment!!)
            }
            rxPermission
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)       //权限类型
                    .subscribe(object : BaseSimpleObserver<Boolean>(null, false) {
                        override fun onSuccess(granted: Boolean?) {
                            try {
                                // The save goes to the root of external storage, while share
                                // writes to the public Pictures directory. The name is built the
                                // same way for both.
                                val file = File(Environment.getExternalStorageDirectory(), generateFileName())
                                saveBitmap(localBitmap, file)
                                // insertImage adds a gallery entry from the file written just
                                // above.
                                MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, file.name, null)

                                // The media scanner takes file URIs only.
                                val uri1 = Uri.fromFile(file)
                                val broadcastIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri1)
                                context.sendBroadcast(broadcastIntent)

                                ToastUtil.showToastResource(R.string.picture_has_saved_phone)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                ToastUtil.showToast("没有权限")
                            }
                        }

                        override fun onFailure(o: Boolean) {
                            super.onFailure(o)
                            ToastUtil.showToast("没有权限")
                        }

                        // 只有授予权限时才算成功
                        override fun isSuccess(o: Boolean): Boolean {
                            return o
                        }
                    })

        } else {
            //等待获取图片
            pendingAction = SAVE_IMAGE_ACTION
        }
    }


    private fun loadBitmapFromNet() {
        val imgUrl = hitTestResult.extra
        Observable.just(imgUrl)
                .map {
                    DecodeImage.fetchBitmap(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                // AutoDispose绑定页面生命周期
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner)))
                .subscribe(object : BaseSimpleObserver<Bitmap>(null, false) {
                    override fun onSuccess(it: Bitmap?) {
                        // Only the first delivered bitmap is kept; later values are ignored once
                        // one is set.
                        if (bitmap == null) {
                            bitmap = it
                        }
                    }

                    // Any bitmap that is emitted counts as success; the result of fetchBitmap is
                    // not checked here.
                    override fun isSuccess(o: Bitmap): Boolean {
                        return true
                    }

                    // 图片加载结束后执行之前等待的操作
                    override fun onFinish(any: Boolean) {
                        super.onFinish(any)
                        // The waiting action is run again now that the bitmap may be set. If the
                        // bitmap is still null, that action just sets pendingAction again. The
                        // reset below then clears it, so it will not run again.
                        when (pendingAction) {
                            SEND_TO_FRIENDS_ACTION -> shareImage()
                            SAVE_IMAGE_ACTION -> saveImage()
                            SCAN_QR_ACTION -> scanQr()
                        }
                        pendingAction = -1
                    }
                })
    }

    @Throws(IOException::class)
    private fun saveBitmap(bmp: Bitmap, file: File) {
        // use closes the stream even if compress or flush throws. The IOException still reaches
        // the caller's catch. The JPEG output at quality 100 matches the ".jpg" names from
        // generateFileName, whatever the source format was.
        FileOutputStream(file).use { fos ->
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
        }
    }


    private fun generateFileName(): String {
        val regionStr = hitTestResult.extra
        val start = regionStr.lastIndexOf("/")
        if (start == -1) {
            return System.currentTimeMillis().toString() + ".jpg"
        }
        val end = regionStr.lastIndexOf(".")
        return if (end <= start) {
            regionStr.substring(start) + ".jpg"
        } else {
            regionStr.substring(start, end) + ".jpg"
        }
    }

}
