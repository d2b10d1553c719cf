/*
 * Holds the settings for building a Retrofit client: a base URL, the service interface class,
 * interceptors, certificate streams, timeouts, converter factories and a tag. Each setter stores
 * its argument and returns the same instance, so calls can be chained. The getters return the
 * stored objects themselves, including mutable arrays. Defaults apply until a setter replaces
 * them, and no value is checked here.
 */
package com.velneria.network.config

import java.io.InputStream
import okhttp3.CertificatePinner
import okhttp3.Interceptor
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitsConfig<T>(private val baseUrl: String, private val clazz: Class<T>) {


    /**
     * Null until setCertificatePinner is called, and no setter clears it back to null.
     */
    private var _certificatePinner: CertificatePinner? = null
    private var _interceptors: Array<Interceptor> = arrayOf()
    private var _networkInterceptors: Array<Interceptor> = arrayOf()
    private var _certificates: Array<InputStream> = arrayOf()
    /**
     * All three timeouts default to 20000 and are stored without checks, so zero or negative
     * values pass through unchanged.
     */
    private var _connectTimeout = 20000L
    private var _readTimeout = 20000L
    private var _writeTimeout = 20000L
    /**
     * The default list holds only a Gson factory. setConverterFactories replaces the whole list,
     * so Gson is dropped unless the new array includes it.
     */
    private var _converterFactories: Array<Converter.Factory> =
        arrayOf(GsonConverterFactory.create())
    private var _tag: String = ""


    fun getBaseUrl() = baseUrl

    fun getClazz() = clazz

    fun getInterceptors() = _interceptors

    fun getNetworkInterceptors() = _networkInterceptors

    fun getCertificatePinner() = _certificatePinner

    fun getCertificates() = _certificates

    fun getConnectTimeout() = _connectTimeout

    fun getReadTimeout() = _readTimeout

    fun getWriteTimeout() = _writeTimeout

    fun getConverterFactories() = _converterFactories

    fun getTag() = _tag


    fun setCertificatePinner(pinner: CertificatePinner): RetrofitsConfig<T> {
        _certificatePinner = pinner
        return this
    }

    fun setTag(tag: String): RetrofitsConfig<T> {
        _tag = tag
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun setInterceptors(vararg interceptor: Interceptor): RetrofitsConfig<T> {
        // A vararg arrives as an Array<out Interceptor>. The cast only removes the variance so the
        // array fits the field, and the array is stored as passed.
        _interceptors = interceptor as Array<Interceptor>
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun setNetworkInterceptors(vararg interceptor: Interceptor): RetrofitsConfig<T> {
        _networkInterceptors = interceptor as Array<Interceptor>
        return this
    }

    /**
     * Replaces the current interceptors rather than appending to them.
     */
    fun setInterceptorArray(interceptor: Array<Interceptor>): RetrofitsConfig<T> {
        _interceptors = interceptor
        return this
    }

    fun setNetworkInterceptorArray(interceptor: Array<Interceptor>): RetrofitsConfig<T> {
        _networkInterceptors = interceptor
        return this
    }

    /**
     * The streams are stored here without being read or closed.
     */
    fun setCertificates(certificate: Array<InputStream>): RetrofitsConfig<T> {
        _certificates = certificate
        return this
    }

    fun setConnectTimeout(timeout: Long): RetrofitsConfig<T> {
        _connectTimeout = timeout
        return this
    }

    fun setReadTimeout(timeout: Long): RetrofitsConfig<T> {
        _readTimeout = timeout
        return this
    }

    fun setWriteTimeout(timeout: Long): RetrofitsConfig<T> {
        _writeTimeout = timeout
        return this
    }

    fun setAllTimeouts(timeout: Long): RetrofitsConfig<T> {
        _connectTimeout = timeout
        _writeTimeout = timeout
        _readTimeout = timeout
        return this
    }

    fun setConverterFactories(factories: Array<Converter.Factory>): RetrofitsConfig<T> {
        _converterFactories = factories
        return this
    }


}
