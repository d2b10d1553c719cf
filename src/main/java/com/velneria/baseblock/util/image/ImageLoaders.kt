/*
 * Wraps a Glide request manager so that every load call applies the shared ImageLoaderConfig
 * settings. Each companion factory builds a fresh ImageLoaders bound to a Context, Activity,
 * FragmentActivity, Fragment or View. Each load method runs the source through the optional source
 * filter, calls glide.load, and adds the placeholder, fallback and error images whose resource ids
 * are positive. The caller then extends the returned GlideRequest and finishes it with into(). The
 * as*Loader getters instead wrap a new asBitmap, asGif or asDrawable request in a new ImageLoader
 * on every read.
 */
package com.velneria.baseblock.util.image

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File

/**
 * 加载器集合
 *
 *
 *
 * 用法:
 * 使用哪个[GlideApp]方法就调用那个[ImageLoaders]，
 * 如下使用，比如在[Fragment]中使用，
 * 调用方法:
 *
 * ImageLoaders.ofFragment(fragment).loadString(string).into(imageView)
 *
 * 与源方法一样
 * GlideApp.with(fragment).load(string).into(imageView)
 *
 * 设置了占位图和图片加载监听:
 * ImageLoaders.ofFragment(fragment).loadString(string).placeholder().listener().into(imageView)
 *
 * 与源方法一样
 * GlideApp.with(fragment).load(string).placeholder().listener().into(imageView)
 *
 */
class ImageLoaders private constructor() {

    /**
     * Set exactly once, by the factory that creates the instance. Because the constructor is
     * private, no instance can reach the load methods or getters with this lateinit property still
     * unset, which would throw UninitializedPropertyAccessException.
     */
    private lateinit var glide: GlideRequests

    /**
     * Return [ImageLoader] object.
     *
     * @return the [ImageLoader] object.
     */
    val asBitmapLoader: ImageLoader<Bitmap>
        get() = ImageLoader(this.glide.asBitmap())

    /**
     * Return [ImageLoader] object.
     *
     * @return the [ImageLoader] object.
     */
    val asGifLoader: ImageLoader<GifDrawable>
        get() = ImageLoader(this.glide.asGif())

    /**
     * Return [ImageLoader] object.
     *
     * @return the [ImageLoader] object.
     */
    val asDrawableLoader: ImageLoader<Drawable>
        get() = ImageLoader(this.glide.asDrawable())


    @JvmOverloads
    fun loadBitmap(bitmap: Bitmap?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        // The filter runs only when one is configured and applyFilter is true. If it returns null,
        // Glide receives a null model and shows the fallback image when one is set. For example, a
        // SimpleLoaderSourceFilter with applyFilter true passes the same bitmap through.
        val request = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterBitmap(bitmap) else bitmap
        )
        // A resource id of 0 or below counts as unset. With placeholderResId = 0, no placeholder
        // is added, while positive fallback and error ids are still applied independently.
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Same filter-then-decorate sequence as loadBitmap, using filterDrawable; the Drawable itself
     * becomes the model.
     */
    @JvmOverloads
    fun loadDrawable(drawable: Drawable?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        val request: GlideRequest<Drawable> = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterDrawable(drawable) else drawable
        )
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Same sequence with filterString, so a filter can rewrite the string, such as a URL, before
     * Glide resolves it.
     */
    @JvmOverloads
    fun loadString(string: String?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        val request: GlideRequest<Drawable> = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterString(string) else string
        )
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Same sequence with filterUri; a null Uri, or one the filter turns into null, reaches Glide
     * as a null model.
     */
    @JvmOverloads
    fun loadUri(uri: Uri?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        val request: GlideRequest<Drawable> = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterUri(uri) else uri
        )
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Same sequence with filterFile; no existence check is made here, so reading the file is left
     * to Glide.
     */
    @JvmOverloads
    fun loadFile(file: File?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        val request: GlideRequest<Drawable> = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterFile(file) else file
        )
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Same sequence with filterResource. The resourceId parameter is the image model, so it is not
     * subject to the positive-id test that applies to the three configured ids.
     */
    @JvmOverloads
    fun loadInteger(resourceId: Int?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        val request: GlideRequest<Drawable> = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterResource(resourceId) else resourceId
        )
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Same sequence with filterBytes; the array is handed to Glide as encoded image data to
     * decode.
     */
    @JvmOverloads
    fun loadBytes(bytes: ByteArray?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        val request: GlideRequest<Drawable> = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterBytes(bytes) else bytes
        )
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Catch-all for any other model type, routed through filterObject; Glide needs a loader
     * registered for the model's runtime type.
     */
    @JvmOverloads
    fun loadObject(model: Any?, applyFilter: Boolean = ImageLoaderConfig.applyFilter): GlideRequest<Drawable> {
        val request: GlideRequest<Drawable> = this.glide.load(
                if (ImageLoaderConfig.sourceFilter != null && applyFilter) ImageLoaderConfig.sourceFilter?.filterObject(model) else model
        )
        if (ImageLoaderConfig.placeholderResId > 0) {
            request.placeholder(ImageLoaderConfig.placeholderResId)
        }
        if (ImageLoaderConfig.fallbackResId > 0) {
            request.fallback(ImageLoaderConfig.fallbackResId)
        }
        if (ImageLoaderConfig.errorResId > 0) {
            request.error(ImageLoaderConfig.errorResId)
        }
        return request
    }


    /**
     * Every factory returns a new ImageLoaders without caching. The argument chosen decides which
     * GlideApp.with overload binds the requests, and Glide ties request lifetime to that Activity,
     * Fragment or View.
     */
    companion object {

        @JvmStatic
        fun ofContext(context: Context): ImageLoaders {
            val loaders = ImageLoaders()
            loaders.glide = GlideApp.with(context)
            return loaders
        }


        @JvmStatic
        fun ofActivity(activity: Activity): ImageLoaders {
            val loaders = ImageLoaders()
            loaders.glide = GlideApp.with(activity)
            return loaders
        }


        @JvmStatic
        fun ofFragmentActivity(activity: FragmentActivity): ImageLoaders {
            val loaders = ImageLoaders()
            loaders.glide = GlideApp.with(activity)
            return loaders
        }


        @JvmStatic
        fun ofFragment(fragment: Fragment): ImageLoaders {
            val loaders = ImageLoaders()
            loaders.glide = GlideApp.with(fragment)
            return loaders
        }


        /**
         * Glide resolves the Fragment or Activity that owns the view and binds the requests to it.
         */
        @JvmStatic
        fun ofView(view: View): ImageLoaders {
            val loaders = ImageLoaders()
            loaders.glide = GlideApp.with(view)
            return loaders
        }
    }
}
