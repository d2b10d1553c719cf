/*
 * Downloads an APK on a background thread with OkHttp and then opens the system installer on it.
 * Start, progress, error and finish are reported through the base class's notify methods, keyed by
 * the download URL. Bytes go to apkPath plus ".tmp", and only after the stream ends is that file
 * renamed to apkPath. As a result, notifyFinished and install run only after a complete download.
 * getErrorMessage gives user-facing text for a failure, telling network errors apart from the
 * rest.
 */
package com.eltaria.utils.updata

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.velneria.baseapkupdate.BaseDownUpdateService
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 下载安装包：进度通过 BaseDownUpdateService 通知，下载完成后打开安装界面
 */
class DownUpdateService : BaseDownUpdateService() {

    /**
     * One client is shared by every download this service starts.
     */
    private val client = OkHttpClient()

    override fun doDownload(downloadUrl: String, apkPath: String) {
        // Runs on the caller's thread before the worker starts. Every later notify call comes from
        // the worker thread.
        notifyStarted(downloadUrl)
        Thread {
            val apkFile = File(apkPath)
            // 先写临时文件，完整下载后再改名，避免半个安装包被当作已下载
            val tempFile = File("$apkPath.tmp")
            try {
                client.newCall(Request.Builder().url(downloadUrl).build()).execute().use { response ->
                    val body = response.body()
                    // A non-2xx status or a missing body is thrown so it reaches the same catch as
                    // network errors, e.g. a 404 reaches notifyError as "HTTP 404".
                    if (!response.isSuccessful || body == null) {
                        throw IOException("HTTP " + response.code())
                    }
                    // contentLength is -1 when the server sends no length, and in that case no
                    // progress is reported.
                    val total = body.contentLength()
                    // Creates the target directory, which also holds the temp file since both
                    // share apkPath's directory.
                    apkFile.parentFile?.mkdirs()
                    var read = 0L
                    var lastPercent = -1
                    body.byteStream().use { input ->
                        FileOutputStream(tempFile).use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val len = input.read(buffer)
                                if (len == -1) break
                                output.write(buffer, 0, len)
                                read += len
                                if (total > 0) {
                                    // Progress is sent only when the whole percent changes. For
                                    // example, total 2,000,000 and read 30,000 give percent 1 and
                                    // a fraction of 0.015, so there are at most about a hundred
                                    // notifications.
                                    val percent = (read * 100 / total).toInt()
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        notifyProgress(downloadUrl, read.toDouble() / total)
                                    }
                                }
                            }
                        }
                    }
                }
                // The old file is removed first because File.renameTo is not guaranteed to replace
                // an existing target.
                if (apkFile.exists()) apkFile.delete()
                if (!tempFile.renameTo(apkFile)) {
                    throw IOException("rename failed")
                }
            } catch (e: Exception) {
                // Any failure, the rename included, drops the partial temp file and returns before
                // notifyFinished.
                tempFile.delete()
                notifyError(downloadUrl, e)
                return@Thread
            }
            notifyFinished(downloadUrl)
            try {
                install(apkFile)
            } catch (e: Exception) {
                // 打不开安装界面时，仍可在更新框点"立即安装"
                e.printStackTrace()
            }
        }.start()
    }

    override fun getErrorMessage(ex: Throwable): String {
        // Only unknown-host and socket-timeout errors get the network text. HTTP status errors and
        // rename failures get the generic text.
        return when (ex) {
            is UnknownHostException, is SocketTimeoutException -> "网络异常，点击重试"
            else -> "下载失败，点击重试"
        }
    }

    private fun install(apkFile: File) {
        // From API 24, file URIs cannot be handed to other apps, so a FileProvider content URI is
        // used. getUriForFile throws if apkFile is outside the provider's configured paths, and
        // that is caught around the install call.
        val uri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(this, "com.gmedia.dayooapp.provider", apkFile)
        } else {
            Uri.fromFile(apkFile)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is needed to start an activity from a Service context. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }
}
