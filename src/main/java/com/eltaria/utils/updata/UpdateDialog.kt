/*
 * Supplies the app-specific pieces that BaseApkUpdateDialog asks for when offering a new APK,
 * handing almost every question to UpdateHelper. These include the theme color, the texts, the
 * file and URI of the APK, the force-update state and the download URL. The base class is given
 * DownUpdateService as its service class. Clicking update starts a download through the inherited
 * aidlInterface. Texts change once the APK for the version is already on disk, and cancelling
 * exits the whole app.
 */
package com.eltaria.utils.updata

import android.app.Activity
import android.net.Uri
import androidx.core.content.ContextCompat
import com.bean.VersionInfoBo
import com.gmedia.dayooapp.R
import com.velneria.baseapkupdate.BaseApkUpdateDialog
import com.velneria.baseblock.util.AppManager
import java.io.File

class UpdateDialog(
    context: Activity, showNoUpdateOption: Boolean,
    version: VersionInfoBo, listener: BaseApkUpdateDialog.UpdateClickListener<VersionInfoBo>?
) : BaseApkUpdateDialog<VersionInfoBo>(
    context, showNoUpdateOption, version, listener,
    DownUpdateService::class.java
) {
    override fun getThemeColor(): Int {
        return ContextCompat.getColor(context, R.color.colorPrimary)
    }

    override fun onUpdateClick(activity: Activity, version: VersionInfoBo) {
        startDownload(activity, version, aidlInterface)
    }

    override fun getButtonText(version: VersionInfoBo): String {
        // The button reads "Install now" when the file already passes UpdateHelper's size check,
        // otherwise "Update now".
        return if (isApkDownloaded(version)) "立即安装" else "立即更新"
    }

    override fun getMessage(version: VersionInfoBo): String {
        // Only a downloaded APK adds the second line saying it can be installed without using
        // data; otherwise the release notes are shown alone.
        return if (isApkDownloaded(version)) {
            version.app_des + "\n新版本已下载完成,不耗费流量直接安装,是否立即更新?"
        } else {
            version.app_des
        }
    }

    /**
     * Cancelling quits the app through AppManager.exitApp rather than only closing the dialog.
     */
    override fun onCancelClick() {
        AppManager.exitApp()
    }

    /**
     * Saves this version code as ignored, so later silent checks in UpdateHelper.checkUpdate
     * return without a dialog unless the update is forced.
     */
    override fun onNoUpdateChecked(version: VersionInfoBo) {
        UpdateHelper.ignoreVersion(version)
    }

    override fun getApkUri(version: VersionInfoBo): Uri {
        return UpdateHelper.getApkUri(context, version)
    }

    override fun getApkFile(version: VersionInfoBo): File {
        return UpdateHelper.getApkFile(version)
    }

    override fun isApkDownloaded(version: VersionInfoBo): Boolean {
        return UpdateHelper.isApkDownloaded(version)
    }

    override fun isForceUpdate(version: VersionInfoBo): Boolean {
        return UpdateHelper.isFocusUpdate(version)
    }

    override fun getDownloadUrl(version: VersionInfoBo): String {
        return UpdateHelper.getDownloadUrl(version)
    }

    /**
     * UpdateHelper.canShowDialog returns true for every input, so this is always true.
     */
    override fun checkPermission(activity: Activity, version: VersionInfoBo): Boolean {
        return UpdateHelper.canShowDialog(activity, version)
    }
}
