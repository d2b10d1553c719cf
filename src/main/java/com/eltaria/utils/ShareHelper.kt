/*
 * Builds and shows OnekeyShare panels with a title, text, the app name as the site, and an
 * optional link. The two listener variants forward the cancel, error and complete outcomes to an
 * optional OnShareListener. The image variant also sets an image and, on completion, asks the
 * server for share credit for a logged-in user. The plain variants just call the listener variants
 * without a listener.
 */
package com.eltaria.utils

import android.app.Application
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import com.gmedia.dayooapp.R
import com.network.BaseResponse
import com.network.DefSimpleObserver
import com.network.NetworkManager
import com.velneria.baseblock.util.App
import com.velneria.baseblock.util.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ShareHelper {

    /**
     * Common base for every share: SSO is disabled for authorization and the site name comes from
     * the app-name string resource.
     */
    @JvmStatic
    fun buildOneKeyShare(title: String?, text: String?): OnekeyShare {
        val oks = OnekeyShare()
        //关闭sso授权
        oks.disableSSOWhenAuthorize()
        oks.setTitle(title)
        oks.setText(text)
        oks.setSite(App.getApplication<Application>().getString(R.string.my_app_name))
        return oks
    }

    @JvmStatic
    fun shareWithImageUrlAndListener(title: String?, text: String?, imageUrl: String?, url: String?, listener: OnShareListener? = null) {
        val oks = buildOneKeyShare(title, text)
        // A null or empty imageUrl falls back to a fixed logo image; otherwise the URL is resolved
        // through NetUtils.getFullUrl.
        if (TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl("http://media.example/style/images/app-logo.jpg")
        } else {
            oks.setImageUrl(NetUtils.getFullUrl(imageUrl))
        }
        // A non-empty url is used as the link, site URL and title URL; when it is empty, none of
        // them is set.
        if (!TextUtils.isEmpty(url)) {
            oks.setUrl(url)
            oks.setSiteUrl(url)
            oks.setTitleUrl(url)
        }
        oks.setCallback(object : PlatformActionListener {
            // Without a logged-in user no credit is asked. Otherwise requests "share" credit,
            // toasts the reply and ignores errors. The caller's listener is told without waiting
            // for the request.
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>?) {
                val user = UserManager.getUserBo(App.getApplication())
                if (user != null) {
                    // subscribeOn still applies even though it is written after observeOn, so the
                    // request runs on io and onNext runs on the main thread.
                    NetworkManager.remoteApi
                            .addCredit(UserManager.getUserId(App.getApplication()), user.userPhone, "share")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : DefSimpleObserver<BaseResponse<Any>>(App.getApplication(), false) {
                                override fun onNext(response: BaseResponse<Any>) {
                                    ToastUtil.showToast(response?.message)
                                }

                                override fun handleError(e: Throwable) {
                                    //错误不做处理
                                }

                                // Left empty so server messages from the credit request are not
                                // shown.
                                override fun showMessage(t: BaseResponse<Any>) {}
                            })
                }
                listener?.onComplete(platform, i, hashMap)
            }

            override fun onError(platform: Platform, i: Int, t: Throwable) {
                listener?.onError(platform, i, t)
            }

            override fun onCancel(platform: Platform, i: Int) {
                listener?.onCancel(platform, i)
            }
        })
        // Shown with the application context.
        oks.show(App.getApplication())
    }

    @JvmStatic
    fun shareWithImageAndUrl(title: String?, text: String?, imageUrl: String?, url: String?) {
        shareWithImageUrlAndListener(title, text, imageUrl, url)
    }

    /**
     * Same as the image variant but with no image and no credit request.
     */
    @JvmStatic
    fun shareWithUrlAndListener(title: String?, text: String?, url: String?, listener: OnShareListener? = null) {
        val oks = buildOneKeyShare(title, text)
        if (!TextUtils.isEmpty(url)) {
            oks.setUrl(url)
            oks.setSiteUrl(url)
            oks.setTitleUrl(url)
        }
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>?) {
                listener?.onComplete(platform, i, hashMap)
            }

            override fun onError(platform: Platform, i: Int, t: Throwable) {
                listener?.onError(platform, i, t)
            }

            override fun onCancel(platform: Platform, i: Int) {
                listener?.onCancel(platform, i)
            }
        })
        oks.show(App.getApplication())
    }

    @JvmStatic
    fun shareWithUrl(title: String?, text: String?, url: String?) {
        shareWithUrlAndListener(title, text, url)
    }
}
