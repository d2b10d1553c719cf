/*
 * Runs a camera QR scanner that, once camera permission is granted, decodes QR codes only and
 * passes each result to onScanQRCodeSuccess. A result is accepted only when it starts with one of
 * the addresses from PropertiesUtil.getApiAddress. For a logged-in user, appKey, userId, an
 * optional phone and a sign are then appended as query parameters, unless the result contains
 * "outlink.do", and the result opens in SZBWebViewActivity. The camera is stopped in onStop and
 * restarted in onRestart if permission is held, and the view is released in onDestroy.
 */
package com.eltaria.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.eltaria.utils.NetUtils
import com.eltaria.utils.PropertiesUtil
import com.eltaria.utils.UserManager
import com.gmedia.dayooapp.R
import com.velneria.baseblock.util.LogUtil
import com.velneria.baseblock.util.ToastUtil
import com.velneria.network.BaseSimpleObserver
import com.tbruyelle.rxpermissions2.RxPermissions
import java.lang.ref.WeakReference

class QRCodeScanActivity : BaseActivity(), QRCodeView.Delegate {


    companion object {
        private const val TAG = "QRCodeScanActivity"

        private const val SCAN_INTERVAL = 1500L
        private const val SCAN_RATIO = 0.1F
        /**
         * Length in milliseconds of the vibration given for every scan result.
         */
        private const val VIBRATE_DURATION = 200L
        fun start(context: Context) {
            context.startActivity(Intent(context, QRCodeScanActivity::class.java))
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_qrcode_scan
    }

    override fun initView() {
        super.initView()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<ZXingView>(R.id.scan_view).setDelegate(this)
        // Restricts decoding to QR codes, so other barcode types are not reported.
        findViewById<ZXingView>(R.id.scan_view).setType(BarcodeType.ONLY_QR_CODE, null)
        RxPermissions(this).request(Manifest.permission.CAMERA)
                .subscribe(object : BaseSimpleObserver<Boolean>(null, false) {

                    // All handling is done here. The camera and scanning start only when
                    // permission is granted; otherwise a toast explains why. It returns false in
                    // both cases, and onSuccess is empty.
                    override fun isSuccess(t: Boolean): Boolean {
                        if (t) {
                            findViewById<ZXingView>(R.id.scan_view).startCamera()
                            findViewById<ZXingView>(R.id.scan_view).startSpotAndShowRect()
                        } else {
                            ToastUtil.showToastFull("需开启相机权限")
                        }
                        return false
                    }

                    override fun onSuccess(t: Boolean?) {}

                    override fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {}

                    override fun showToast(reference: WeakReference<Context>?, message: CharSequence?) {}

                })
    }

    override fun onScanQRCodeSuccess(result: String?) {
        LogUtil.log("onScanQRCodeSuccess:$result")
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26; older devices use the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(VIBRATE_DURATION)
        }
        if (TextUtils.isEmpty(result)) {
            ToastUtil.showToastResource(R.string.error_qrcode_not_correct)
        } else {
            val propertiesUtil = PropertiesUtil.getApiAddress()
            // Matches the result as a prefix against each configured address. A result that begins
            // with any one of them passes; anything else shows an error and closes the screen.
            if (propertiesUtil.any(result!!::startsWith)) {
                val userBo = UserManager.getLoginUser(this, false)
                val userPhone = userBo?.userPhone
                val userid = userBo?.userid
                // Without a user id the scan is dropped silently and the screen stays open.
                if (TextUtils.isEmpty(userid)) {
                    return

                }
                var website = result
                // Links containing "outlink.do" are opened as scanned, with no parameters added.
                if (!website.contains("outlink.do")) {
                    //增加签名信息以及其他参数
                    try {
                        val params = HashMap<String, Any>()
                        params["appKey"] = PropertiesUtil.getAppKey()
                        params["userId"] = userid!!
                        if (!TextUtils.isEmpty(userPhone)) {
                            params["phone"] = userPhone!!
                        }
                        // The sign is computed before "sign" is put into the map, so it covers
                        // only appKey, userId and the phone when present.
                        val sign = NetUtils.getSign(params)
                        params["sign"] = sign
                        val paramString = NetUtils.toQueryString(params)
                        // A URL with no query gets "?" before the parameters, while one that
                        // already has "?" gets "&" instead.
                        if (website.contains("?")) {
                            website += "&$paramString"
                        } else {
                            website += "?$paramString"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }

                // Unlike the rejection branch, this branch does not finish the screen.
                SZBWebViewActivity.start(this, website)
            } else {
                ToastUtil.showToastResource(R.string.error_qrcode_not_correct)
                finish()
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtil.showToastFull("需开启相机权限")
    }

    override fun onRestart() {
        super.onRestart()
        // Returning from another screen restarts the camera stopped in onStop, but only when
        // camera permission is held by now.
        if (RxPermissions(this).isGranted(Manifest.permission.CAMERA)) {
            findViewById<ZXingView>(R.id.scan_view).startCamera()
            findViewById<ZXingView>(R.id.scan_view).startSpotAndShowRect()
        }
    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.scan_view).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the scan view before the activity is torn down.
        findViewById<ZXingView>(R.id.scan_view).onDestroy()
        super.onDestroy()
    }

}
