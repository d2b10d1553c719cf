/*
 * Registers the app Glide module, from which Glide generates GlideApp and its typed requests.
 */
package com.velneria.baseblock.util.image

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class MyAppGlideModule : AppGlideModule()
