/*
 * Fetches version info from the remote API, decides whether to show UpdateDialog, and answers that
 * dialog's questions about files, URIs, ignored versions and forced updates. checkUpdate
 * subscribes on an IO thread, handles the result on the main thread and ties the subscription to
 * the activity's lifecycle through AutoDispose. The APK sits in the public Downloads folder under
 * a name built from the version code. SpHelper stores the ignored version code between runs. A
 * version code above 40 is treated as an update, and 40 or below as up to date.
 */
package com.eltaria.utils.updata

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import com.bean.VersionInfoBo
import com.eltaria.activity.BaseActivity
import com.eltaria.utils.SpHelper
import com.network.DefObserver
import com.network.NetworkManager
import com.velneria.baseapkupdate.BaseApkUpdateDialog
import com.velneria.baseblock.util.ToastUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object UpdateHelper {
    private const val TAG = "UpdateHelper"

    /**
     * showLoading marks a user-started check, which shows the loading text and a toast when
     * nothing is newer. isManual shows ignored versions anyway and hides the no-update option in
     * the dialog.
     */
    @JvmOverloads
    fun checkUpdate(activity: BaseActivity,
                    showLoading: Boolean, isManual: Boolean = false, listener: BaseApkUpdateDialog.UpdateClickListener<VersionInfoBo>? = null) {

        NetworkManager.remoteApi.getVersionInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : DefObserver<VersionInfoBo>(activity, showLoading, "检查更新中") {

                override fun onSuccess(bo: VersionInfoBo?) {
                    // A null result ends the check with no dialog and no toast.
                    bo ?: return
                    if (showLoading) {//手动操作，不总提示忽略的版本
                        // Example: version 41 already ignored and isManual false shows nothing at
                        // all; with isManual true the dialog appears.
                        if (bo.app_android_version > 40 && (isManual || !isVersionIgnored(bo))) {
                            showDialog(activity, isManual, bo, listener)
                        } else if (bo.app_android_version <= 40) {
                            // At 40 or below, any file saved under the fetched version code is
                            // deleted before the up-to-date toast.
                            val del = getApkFile(bo).delete()
                            Log.d(TAG, "删除更新文件：$del")
                            ToastUtil.showToast("当前已是最新版本")
                        }
                    } else if (bo.app_android_version > 40) {
                        // In a silent check a forced update shows even when its version was
                        // ignored, and codes of 40 or below do nothing.
                        if (bo.app_focusUpdate) {
                            showDialog(activity, isManual, bo, listener)
                        } else {
                            // An ignored, non-forced version ends the silent check here.
                            if (isVersionIgnored(bo)) {
                                return
                            }
                            //非强制更新，判断是否已经下载
                            if (isApkDownloaded(bo)) {
                                showDialog(activity, isManual, bo, listener)
                            } else {
                                showDialog(activity, isManual, bo, listener)
                            }
                        }
                    }
                }

            })
    }


    /**
     * 获取文件路径
     */
    fun getApkUri(context: Context, version: VersionInfoBo): Uri {
        val file = getApkFile(version)
        //判断版本大于7.0(包含7.0)
        val apkPath = if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 on, a content URI from FileProvider is used, since plain file URIs may
            // not be shared with other apps there; older versions get Uri.fromFile.
            FileProvider.getUriForFile(context, "com.gmedia.dayooapp.provider", file)
        } else {
            Uri.fromFile(file)
        }
        return apkPath
    }


    fun isVersionIgnored(versionInfoBo: VersionInfoBo): Boolean {
        return SpHelper.isIgnoreVersion(versionInfoBo.app_android_version)
    }

    fun ignoreVersion(version: VersionInfoBo) {
        SpHelper.setIgnoreVersion(version.app_android_version)
    }

    /** 是否是强制更新  */
    fun isFocusUpdate(version: VersionInfoBo): Boolean {
        return version.isApp_focusUpdate
    }

    /**
     * @return 下载链接
     */
    fun getDownloadUrl(version: VersionInfoBo): String {
        return version.app_android_url
    }

    fun isApkDownloaded(bo: VersionInfoBo?): Boolean {
        // A null argument throws NullPointerException through !!. Example: a 5 MB partial file
        // counts as not downloaded, because the file must be longer than 10,485,760 bytes.
        val file = getApkFile(bo!!)
        //安装包已下载,且大于10MB
        return file.exists() && file.length() > 10 * 1024 * 1024
    }

    fun getApkFile(version: VersionInfoBo): File {
        // Example: version code 41 gives a file ending in _41.apk in the Downloads folder, the
        // same path that isApkDownloaded and getApkUri read.
        return File(
            getDownloadDir(),
            "com.gmedia.dayooapp_" + version.app_android_version + ".apk"
        )
    }

    /** 下载目录  */
    private fun getDownloadDir(): File {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }

    private fun showDialog(
        activity: Activity, isManual: Boolean, bo: VersionInfoBo,
        listener: BaseApkUpdateDialog.UpdateClickListener<VersionInfoBo>?
    ) {
        // A finishing activity gets no dialog, because the network result can arrive after the
        // screen is closing.
        if (!activity.isFinishing) {
            val showNoUpdateOption = !isManual
            val updateDialog =
                UpdateDialog(
                    activity,
                    showNoUpdateOption,
                    bo,
                    listener
                )
            updateDialog.show()
        }
    }

    /**
     * Returns true whatever activity or version is passed.
     */
    fun canShowDialog(activity: Activity, version: VersionInfoBo): Boolean {
        return true
    }
}
