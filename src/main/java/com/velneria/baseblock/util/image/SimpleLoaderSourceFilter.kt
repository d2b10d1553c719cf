/*
 * Passes every source through unchanged, giving a no-op ImageLoaderSourceFilter that subclasses
 * can extend, overriding only the source types they need to rewrite.
 */
package com.velneria.baseblock.util.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import java.io.File

open class SimpleLoaderSourceFilter : ImageLoaderSourceFilter {

    /**
     * Returning null from an override makes ImageLoaders hand Glide a null model, so the
     * configured fallback image is shown.
     */
    override fun filterBitmap(bitmap: Bitmap?): Bitmap? {
        return bitmap
    }

    override fun filterDrawable(drawable: Drawable?): Drawable? {
        return drawable
    }

    override fun filterUri(uri: Uri?): Uri? {
        return uri
    }

    override fun filterFile(file: File?): File? {
        return file
    }

    override fun filterResource(resourceId: Int?): Int? {
        return resourceId
    }

    override fun filterObject(model: Any?): Any? {
        return model
    }

    override fun filterString(string: String?): String? {
        return string
    }

    override fun filterBytes(bytes: ByteArray?): ByteArray? {
        return bytes
    }
}
