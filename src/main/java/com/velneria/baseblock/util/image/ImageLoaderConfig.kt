/*
 * Holds process-wide mutable settings that ImageLoader reads on every load: three drawable
 * resource IDs, where 0 means none, an optional source filter, and a flag that sets the default
 * for filtering. The with* setters return this same object, so calls chain, as in
 * withPlaceholderResId(a).withErrorResId(b). All three deprecated configure methods go through
 * configureResIds, which overwrites all three IDs at once.
 */
package com.velneria.baseblock.util.image

object ImageLoaderConfig {
    // 错误状态占位
    @JvmStatic
    var errorResId: Int = 0
    // 加载占位
    @JvmStatic
    var placeholderResId: Int = 0
    // 备用图片资源
    @JvmStatic
    var fallbackResId: Int = 0
    // 图片资源过滤器
    @JvmStatic
    var sourceFilter: ImageLoaderSourceFilter? = null
    // 是否应用过滤器
    @JvmStatic
    var applyFilter: Boolean = true

    @Deprecated("弃用", level = DeprecationLevel.WARNING)
    @JvmStatic
    fun configureResIds(
        placeholderResId: Int,
        errorResId: Int = 0,
        fallbackResId: Int = 0
    ) {
        ImageLoaderConfig.placeholderResId = placeholderResId
        ImageLoaderConfig.errorResId = errorResId
        ImageLoaderConfig.fallbackResId = fallbackResId
    }

    @Deprecated("弃用", level = DeprecationLevel.WARNING)
    @JvmStatic
    fun configurePlaceholderAndError(placeholderResId: Int, errorResId: Int) {
        // Passing 0 also clears any fallback set earlier.
        configureResIds(placeholderResId, errorResId, 0)
    }

    @Deprecated("弃用", level = DeprecationLevel.WARNING)
    @JvmStatic
    fun configurePlaceholder(placeholderResId: Int) {
        // This resets errorResId and fallbackResId to 0 as well as setting the placeholder.
        configureResIds(placeholderResId, 0, 0)
    }

    @JvmStatic
    fun withPlaceholderResId(placeholderResId: Int): ImageLoaderConfig {
        this.placeholderResId = placeholderResId
        return this
    }

    @JvmStatic
    fun withErrorResId(errorResId: Int): ImageLoaderConfig {
        this.errorResId = errorResId
        return this
    }

    @JvmStatic
    fun withFallbackResId(fallbackResId: Int): ImageLoaderConfig {
        this.fallbackResId = fallbackResId
        return this
    }

    @JvmStatic
    fun withSourceFilter(filter: ImageLoaderSourceFilter?): ImageLoaderConfig {
        // Passing null turns filtering off in ImageLoader whatever applyFilter says.
        sourceFilter = filter
        return this
    }

    @JvmStatic
    fun withApplyFilter(apply: Boolean): ImageLoaderConfig {
        // This only sets the default for useFilter; an explicit useFilter argument in a load call
        // overrides it.
        applyFilter = apply
        return this
    }
}
