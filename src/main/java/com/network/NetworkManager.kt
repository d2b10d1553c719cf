/*
 * Builds the app's Retrofit service interfaces through RetrofitsManager on every property access,
 * from the configured base URL plus a per-service path. Every service except the third-party one
 * gets the same interceptor. That interceptor adds version, app version, app key and a signature
 * to the request body before forwarding the request. The signature comes from sign, which hashes
 * the key-sorted parameters wrapped in the app secret.
 */
package com.network

import com.eltaria.utils.EncryptUtil
import com.eltaria.utils.PropertiesUtil
import com.network.api.RemoteApi
import com.network.api.RemoteGbhresApi
import com.network.api.RemoteUserApi
import com.network.api.RmcLiveApi
import com.network.api.RmcRemoteApi
import com.network.api.RmctodoApi
import com.network.api.ShopApi
import com.network.api.ThirdPartyApi
import com.network.api.UptodoApi
import com.velneria.baseblock.util.App
import com.velneria.network.RetrofitsManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object NetworkManager {
    const val LOGO_URL = "http://app.example/style/images/app-logo.jpg"
    @JvmStatic
    val userProtocolUrl: String
        get() = "https://app.example/uers_protocol.html"

    @JvmStatic
    val privacyUrl: String
        get() = "https://app.example/privacy.html"
    /**
     * 中心接口
     */
    val remoteApi: RemoteApi
        get() = RetrofitsManager.create(PropertiesUtil.getBaseUrl() + "remote-api/", RemoteApi::class.java, interceptors)

    val remoteGbhresApi: RemoteGbhresApi
        get() = RetrofitsManager.create(PropertiesUtil.getBaseUrl() + "remote-gbhres-api/", RemoteGbhresApi::class.java, interceptors)

    val remoteUserApi: RemoteUserApi
        get() = RetrofitsManager.create(PropertiesUtil.getBaseUrl() + "remote-user-api/", RemoteUserApi::class.java, interceptors)

    val rmcLiveApi: RmcLiveApi
        get() = RetrofitsManager.create(PropertiesUtil.getBaseUrl() + "rmclive-api/", RmcLiveApi::class.java, interceptors)

    val rmcRemoteApi: RmcRemoteApi
        get() = RetrofitsManager.create(PropertiesUtil.getBaseUrl() + "rmcRemote-api/", RmcRemoteApi::class.java, interceptors)

    val rmctodoApi: RmctodoApi
        get() = RetrofitsManager.create(PropertiesUtil.getBaseUrl() + "rmctodo-api/", RmctodoApi::class.java, interceptors)

    val uptodoApi: UptodoApi
        get() = RetrofitsManager.create(PropertiesUtil.getBaseUrl() + "uptodo-api/", UptodoApi::class.java, interceptors)

    /**
     * Uses its own address constant instead of the configured base URL, but still gets the signing
     * interceptor.
     */
    val shopApi: ShopApi
        get() = RetrofitsManager.create(ShopApi.shopApiAddress, ShopApi::class.java, interceptors)

    /**
     * Built without the interceptor array, so requests to this service carry no added or signed
     * parameters.
     */
    val thirdPartyApi: ThirdPartyApi
        get() = RetrofitsManager.create(PropertiesUtil.getMapApiUrl(), ThirdPartyApi::class.java)

    /**
     * Adds version, app version, app key and signature parameters to every request body.
     */
    private val interceptors: Array<Interceptor>
        get() {
            // A new array and interceptor are created on every access; the interceptor rebuilds
            // the body according to its type and keeps the original HTTP method.
            val interceptors = arrayOf<Interceptor>(Interceptor {
                val request = it.request()
                val body = request.body()
                val map = HashMap<String, Any>()
                var newBody: RequestBody? = body
                when (body) {
                    is FormBody -> {
                        // Copies existing form fields into a HashMap, so a repeated field name
                        // keeps only its last value and the original field order is not preserved.
                        for (i in 0 until body.size()) {
                            val name = body.name(i)
                            val value = body.value(i)
                            map[name] = value
                        }
                        // Added after the copy, so these keys overwrite any same-named fields the
                        // caller sent; sign runs before the sign key itself is present.
                        map["version"] = "3"
                        map["appVersion"] = App.getVersionName()
                        val appKey = PropertiesUtil.getAppKey()
                        map["appKey"] = appKey
                        val sign = sign(map)
                        map["sign"] = sign
                        val builder = FormBody.Builder()
                        for ((k, v) in map) {
                            builder.add(k, v.toString())
                        }
                        newBody = builder.build()
                    }
                    is MultipartBody -> {
                        val builder = MultipartBody.Builder().setType(body.type())
                        map["version"] = "3"
                        map["appVersion"] = App.getVersionName()
                        val appKey = PropertiesUtil.getAppKey()
                        map["appKey"] = appKey
                        // Only the added parameters are signed here; the original parts are not
                        // included in the signature.
                        val sign = sign(map)
                        map["sign"] = sign
                        // The added fields go in as text parts ahead of every original part.
                        for ((k, v) in map) {
                            builder.addPart(MultipartBody.Part.createFormData(k, null, RequestBody.create(MediaType.parse("text/plain"), v.toString())))
                        }
                        for (part in body.parts()) {
                            builder.addPart(part)
                        }
                        newBody = builder.build()
                    }
                    // A request without a body, such as a GET, passes through unchanged with no
                    // parameters added.
                    null -> {
                    }
                    else -> {
                        // Any other body type, for example JSON, is replaced by a form body
                        // holding only the added parameters, and its original content is not
                        // carried over.
                        map["version"] = "3"
                        map["appVersion"] = App.getVersionName()
                        val appKey = PropertiesUtil.getAppKey()
                        map["appKey"] = appKey
                        val sign = sign(map)
                        map["sign"] = sign
                        val builder = FormBody.Builder()
                        for ((k, v) in map) {
                            builder.add(k, v.toString())
                        }
                        newBody = builder.build()
                    }
                }
                val newRequest = request.newBuilder().method(request.method(), newBody).build()
                return@Interceptor it.proceed(newRequest)

            })
            return interceptors
        }

    /**
     * SHA-1 over the secret, the parameters sorted by key (key followed by value), and the secret again.
     */
    private fun sign(map: HashMap<String, Any>): String {
        // toMap keeps the sorted order, so the loop below runs in ascending key order; the
        // comparison is by character code, so uppercase keys sort before lowercase ones.
        val sortMap = map.toList().sortedBy { it.first }.toMap()
        val sb = StringBuilder(PropertiesUtil.getAppSecret())
        for (item in sortMap) {
            // Each value is appended through its toString; for parameters a=1 and b=2 with secret
            // S, the hashed string is Sa1b2S.
            sb.append(item.key).append(item.value)
        }
        sb.append(PropertiesUtil.getAppSecret())
        val sign = EncryptUtil.SHA1(sb.toString())
        return sign
    }
}
