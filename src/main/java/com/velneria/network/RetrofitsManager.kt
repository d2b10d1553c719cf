/*
 * Builds Retrofit service instances with RxJava2 call adapters from a base URL, an interface class
 * and optional interceptors, each with its own client settings taken from a RetrofitsConfig.
 */
package com.velneria.network

import com.velneria.network.config.RetrofitsConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * 创建 Retrofit 接口实例。所有实例共用一个 OkHttpClient 的连接池和线程池。
 */
object RetrofitsManager {
    private val baseClient: OkHttpClient by lazy { OkHttpClient() }

    @JvmStatic
    @JvmOverloads
    fun <T> create(baseUrl: String, clazz: Class<T>, interceptors: Array<Interceptor> = emptyArray()): T {
        return create(RetrofitsConfig(baseUrl, clazz).setInterceptorArray(interceptors))
    }

    private fun <T> create(config: RetrofitsConfig<T>): T {
        // newBuilder copies the base client's settings, so the timeouts set here, in milliseconds,
        // change only the new client.
        val builder = baseClient.newBuilder()
            .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
            .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
            .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS)
        // Application interceptors run once per call and network interceptors once per network
        // request, each in the config's order.
        config.getInterceptors().forEach { builder.addInterceptor(it) }
        config.getNetworkInterceptors().forEach { builder.addNetworkInterceptor(it) }
        config.getCertificatePinner()?.let { builder.certificatePinner(it) }
        val retrofit = Retrofit.Builder()
            .baseUrl(config.getBaseUrl())
            .client(builder.build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Retrofit tries converters in the order they were added, so the config's list order
        // decides which one handles a type.
        config.getConverterFactories().forEach { retrofit.addConverterFactory(it) }
        return retrofit.build().create(config.getClazz())
    }
}
