/*
 * Defines one rewrite hook per image source type, which ImageLoader calls before handing the
 * source to Glide. Each hook accepts null and may return null, and its result is loaded as is.
 */
package com.velneria.baseblock.util.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import java.io.File

interface ImageLoaderSourceFilter {
    fun filterBitmap(source: Bitmap?): Bitmap?
    fun filterDrawable(source: Drawable?): Drawable?
    fun filterUri(source: Uri?): Uri?
    fun filterFile(source: File?): File?
    fun filterResource(source: Int?): Int?
    fun filterObject(source: Any?): Any?
    fun filterString(source: String?): String?
    fun filterBytes(source: ByteArray?): ByteArray?
}
