/*
 * Wraps a Glide RequestBuilder and, for each kind of image source, optionally passes the source
 * through the global ImageLoaderSourceFilter before loading it into the builder. It then attaches
 * the placeholder, fallback and error drawables from ImageLoaderConfig. Every setting is read from
 * ImageLoaderConfig at the moment of the call, so a change there applies to the next load without
 * building a new loader. Each load method returns the configured builder for the caller to chain
 * further and finish, because none of them starts the request itself.
 */
package com.velneria.baseblock.util.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.RequestBuilder

import java.io.File

/**
 * glide is the single builder that every load call on this instance goes through; T is that
 * builder's resource type.
 */
class ImageLoader<T>(
    private var glide: RequestBuilder<T>
) {

    /**
     * 加载Bitmap
     */
    fun loadBitmap(data: Bitmap?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        // Filtering needs both a configured filter and useFilter true; with sourceFilter null,
        // useFilter is ignored and the raw data is loaded.
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // The ?. is needed because sourceFilter is a mutable var on an object, so Kotlin
            // cannot smart-cast it after the null check.
            ImageLoaderConfig.sourceFilter?.filterBitmap(data)
        } else {
            data
        }
        // A null result from the filter, or null input, is passed to load unchanged.
        val glideRequest = glide.load(filteredData)

        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            // Only positive IDs are applied, so the config default of 0 leaves the builder's own
            // placeholder setting as it is.
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置兜底图片
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位兜底图
        if (ImageLoaderConfig.errorResId > 0) {
            // The three options are set after load and their return values are not used, so they
            // act on glideRequest itself.
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        // The request has not been started here; the caller still chains options and calls into()
        // on the result.
        return glideRequest
    }

    /**
     * 加载Drawable
     */
    fun loadDrawable(data: Drawable?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // Same flow as loadBitmap, with filterDrawable as the hook.
            ImageLoaderConfig.sourceFilter?.filterDrawable(data)
        } else {
            data
        }
        val glideRequest = glide.load(filteredData)

        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置备用资源
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位资源
        if (ImageLoaderConfig.errorResId > 0) {
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        return glideRequest
    }

    /**
     * 加载String
     */
    fun loadString(data: String?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // Same flow as loadBitmap; the string goes to load(String) after filterString.
            ImageLoaderConfig.sourceFilter?.filterString(data)
        } else {
            data
        }
        val glideRequest = glide.load(filteredData)

        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置备用资源
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位资源
        if (ImageLoaderConfig.errorResId > 0) {
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        return glideRequest
    }

    /**
     * 加载Uri
     */
    fun loadUri(data: Uri?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // Same flow as loadBitmap, with filterUri as the hook.
            ImageLoaderConfig.sourceFilter?.filterUri(data)
        } else {
            data
        }
        val glideRequest = glide.load(filteredData)

        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置备用资源
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位资源
        if (ImageLoaderConfig.errorResId > 0) {
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        return glideRequest
    }

    /**
     * 加载File
     */
    fun loadFile(data: File?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // Same flow as loadBitmap, with filterFile as the hook.
            ImageLoaderConfig.sourceFilter?.filterFile(data)
        } else {
            data
        }
        val glideRequest = glide.load(filteredData)

        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置备用资源
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位资源
        if (ImageLoaderConfig.errorResId > 0) {
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        return glideRequest
    }

    /**
     * 加载资源ID
     */
    fun loadResource(data: Int?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // The filter can map one resource ID to another; the result goes to load(Integer) as a
            // resource ID.
            ImageLoaderConfig.sourceFilter?.filterResource(data)
        } else {
            data
        }
        val glideRequest = glide.load(filteredData)

        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置备用资源
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位资源
        if (ImageLoaderConfig.errorResId > 0) {
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        return glideRequest
    }

    /**
     * 加载byte[]
     */
    fun loadBytes(data: ByteArray?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // Same flow as loadBitmap, with filterBytes as the hook.
            ImageLoaderConfig.sourceFilter?.filterBytes(data)
        } else {
            data
        }
        val glideRequest = glide.load(filteredData)

        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置备用资源
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位资源
        if (ImageLoaderConfig.errorResId > 0) {
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        return glideRequest
    }

    /**
     * 加载任意Object
     */
    fun loadObject(data: Any?, useFilter: Boolean = ImageLoaderConfig.applyFilter): RequestBuilder<T> {
        val filteredData = if (ImageLoaderConfig.sourceFilter != null && useFilter) {
            // Any source passed here goes through filterObject only, never through a typed filter
            // method, even when its runtime type is Bitmap, Uri and so on.
            ImageLoaderConfig.sourceFilter?.filterObject(data)
        } else {
            data
        }
        // load(Any?) leaves Glide to choose how to fetch the model from its runtime type.
        val glideRequest = glide.load(filteredData)
        // 配置占位符
        if (ImageLoaderConfig.placeholderResId > 0) {
            glideRequest.placeholder(ImageLoaderConfig.placeholderResId)
        }
        // 配置备用资源
        if (ImageLoaderConfig.fallbackResId > 0) {
            glideRequest.fallback(ImageLoaderConfig.fallbackResId)
        }
        // 配置错误占位资源
        if (ImageLoaderConfig.errorResId > 0) {
            glideRequest.error(ImageLoaderConfig.errorResId)
        }
        return glideRequest
    }

    // 便捷的加载方法，自动应用全局applyFilter设置
    fun loadBitmap(data: Bitmap?): RequestBuilder<T> = loadBitmap(data, ImageLoaderConfig.applyFilter)
    fun loadDrawable(data: Drawable?): RequestBuilder<T> = loadDrawable(data, ImageLoaderConfig.applyFilter)
    fun loadString(data: String?): RequestBuilder<T> = loadString(data, ImageLoaderConfig.applyFilter)
    fun loadUri(data: Uri?): RequestBuilder<T> = loadUri(data, ImageLoaderConfig.applyFilter)
    fun loadFile(data: File?): RequestBuilder<T> = loadFile(data, ImageLoaderConfig.applyFilter)
    fun loadResource(data: Int?): RequestBuilder<T> = loadResource(data, ImageLoaderConfig.applyFilter)
    fun loadBytes(data: ByteArray?): RequestBuilder<T> = loadBytes(data, ImageLoaderConfig.applyFilter)
    /**
     * One-argument form of loadObject, using the global applyFilter like the overloads above.
     */
    fun loadObject(data: Any?): RequestBuilder<T> = loadObject(data, ImageLoaderConfig.applyFilter)

}
