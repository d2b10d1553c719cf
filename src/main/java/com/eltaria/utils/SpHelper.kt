/*
 * Keeps the app's settings and cached server data in a key-value store that BaseSpHelper opens
 * with the name "config". Simple flags and numbers go straight through the base class's
 * getBoolean, getInt, getLong and getString. Objects and lists are turned into JSON with GsonUtil
 * on write and parsed back on read. Most nullable setters remove their key when given null, so the
 * next read falls back to the getter's default. Per-channel and per-article entries share one key
 * prefix each, with the id appended to it.
 */
package com.eltaria.utils

import com.bean.AdvBo
import com.bean.ChannelBo
import com.bean.NewsBo
import com.bean.NewsPaperBo
import com.bean.RegionBo
import com.bean.RegionChannelBo
import com.bean.StreetBo
import com.bean.VersionInfoBo
import com.bean.WebsiteLinkSectionBo
import com.google.gson.reflect.TypeToken
import com.velneria.baseblock.util.App
import com.velneria.baseblock.util.BaseSpHelper

/**
 * A singleton, so every caller reads and writes the same store.
 */
object SpHelper : BaseSpHelper(App.getApplication(), "config") {

    /**
     * Key for the cached list of NewsPaperBo items exposed by paper.
     */
    private const val PAPER_KEY = "KEY_PAPER"

    private const val IGNORE_VERSION_KEY = "IGNORE_VERSION"  // 记录忽略的版本号
    private const val LAST_SELECT_REGION_KEY = "KEY_LAST_SELECT_REGION" // 最后一次选择的区域
    private const val LAST_SELECT_STREET_KEY = "KEY_LAST_SELECT_STREET" // 最后一次选择的街道
    private const val ZHENJI_SEARCH_HISTORY_KEY = "KEY_ZHENJI_SEARCH_HISTORY" // 搜索历史
    private const val HOME_TOP_IMG_KEY = "KEY_HOME_TOP_IMG"  // 首页头图
    private const val SHOW_HOME_TOP_IMG_KEY = "KEY_SHOW_HOME_TOP_IMG"  // 是否显示顶部图片
    private const val IS_GREY_KEY = "KEY_IS_GREY"  // 是否灰色模式
    private const val IS_FIRST_INSTALL_KEY = "KEY_IS_FISRT_INSTALL" // 是否首次安装
    private const val ACCEPT_AGREEMENT_KEY = "KEY_ACCEPT_AGREEMENT" // 是否接受协议
    private const val SERVICE_SECTION_KEY = "KEY_SERVICE_SECTION" // 便民服务栏目
    private const val GOVERNMENT_MES_SECTION_KEY = "KEY_GOVERNMENT_MES_SECTION" // 政务办事栏目
    /**
     * Like the other disable flags below, its getter defaults to true when the key has never been
     * written.
     */
    private const val DISABLE_KW_REC_KEY = "KEY_DISABLE_KW_REC"
    private const val DISABLE_SEARCH_KEY = "KEY_DISABLE_SEARCH" // 不需要搜索
    private const val DISABLE_GBH_ENTRY_KEY = "KEY_DISABLE_GBH_ENTRY" // 不需要GBH入口
    private const val PUSH_TOKEN_KEY = "KEY_PUSH_TOKEN" // 推送token
    private const val FIRST_RUN_KEY = "KEY_FIRST_RUN"
    private const val PUSH_ENABLE_KEY = "KEY_PUSH_ENABLE"
    private const val ALL_CHANNEL_KEY = "KEY_ALL_CHANNEL"
    private const val MY_CHANNEL_KEY = "KEY_MY_CHANNEL"
    private const val MY_AREA_CHANNEL_KEY = "KEY_MY_AREA_CHANNEL"
    private const val MORE_CHANNEL_KEY = "KEY_MORE_CHANNEL"
    private const val ALL_REGION_STREET_KEY = "KEY_ALL_REGION_STREET"
    private const val MY_COLLECT_STREET_KEY = "KEY_MY_COLLECT_STREET"
    private const val MY_COLLECT_REGION_KEY = "KEY_MY_COLLECT_REGION"
    private const val NOTICE_LIST_KEY = "KEY_NOTICE_LIST"
    private const val TEXT_SIZE_KEY = "KEY_TEXT_SIZE"
    private const val APP_EXTRA_INFO_KEY = "KEY_APP_EXTRA_INFO"
    private const val FLASH_AD_KEY = "KEY_FLASH_AD"
    private const val AD_TEXT_KEY = "KEY_AD_TEXT"
    /**
     * The four prefixes below are completed with an id: channelId "12" gives
     * "KEY_BANNER_CHANNEL_12", so each channel or article gets its own entry.
     */
    private const val BANNER_CHANNEL_PREFIX = "KEY_BANNER_CHANNEL_"
    private const val DATA_CHANNEL_PREFIX = "KEY_DATA_CHANNEL_"
    private const val NEWS_CONTENT_PREFIX = "KEY_NEWS_CONTENT_"
    private const val NEWS_UPTIME_PREFIX = "KEY_NEWS_UPTIME_"

    var isShowHomeTopImg: Boolean
        get() = getBoolean(SHOW_HOME_TOP_IMG_KEY, false)
        set(value) = putBoolean(SHOW_HOME_TOP_IMG_KEY, value)

    var homeTopImg: String?
        get() = getString(HOME_TOP_IMG_KEY, "")
        set(value) = putString(HOME_TOP_IMG_KEY, value)

    var isAcceptAgreement: Boolean
        get() = getBoolean(ACCEPT_AGREEMENT_KEY, false)
        set(value) = putBoolean(ACCEPT_AGREEMENT_KEY, value)

    var isGrey: Boolean
        get() = getBoolean(IS_GREY_KEY, false)
        set(value) = putBoolean(IS_GREY_KEY, value)

    /**
     * Parsed from JSON on every read. With no stored value it parses "[]", so a caller that never
     * saved history gets an empty list back. The getter has no fallback after fromJson.
     */
    var zhenjiSearchHistory: MutableList<String>?
        get() = GsonUtil.fromJson(getString(ZHENJI_SEARCH_HISTORY_KEY, "[]"), object : TypeToken<MutableList<String>>() {})
        set(value) {
            // Removing the key, rather than storing "null", lets the next read fall back to the
            // "[]" default.
            if (value == null) {
                remove(ZHENJI_SEARCH_HISTORY_KEY)
            } else {
                putString(ZHENJI_SEARCH_HISTORY_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * When nothing is stored, the getter parses a default JSON object with its name field preset,
     * so a first read yields that region rather than an empty one.
     */
    var lastSelectRegion: RegionBo?
        get() = GsonUtil.fromJson(getString(LAST_SELECT_REGION_KEY, "{\"name\":\"广州\"}"), object : TypeToken<RegionBo>() {})
        set(value) {
            if (value == null) {
                remove(LAST_SELECT_REGION_KEY)
            } else {
                putString(LAST_SELECT_REGION_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * The default "{}" parses to a StreetBo with no fields set. The result is passed on without a
     * fallback if fromJson yields null.
     */
    var lastSelectStreet: StreetBo?
        get() = GsonUtil.fromJson(getString(LAST_SELECT_STREET_KEY, "{}"), object : TypeToken<StreetBo>() {})
        set(value) {
            if (value == null) {
                remove(LAST_SELECT_STREET_KEY)
            } else {
                putString(LAST_SELECT_STREET_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Returns null until setPushToken has been called once.
     */
    fun getPushToken(): String? {
        return getString(PUSH_TOKEN_KEY, null)
    }

    fun setPushToken(pushToken: String) {
        putString(PUSH_TOKEN_KEY, pushToken)
    }

    /**
     * Defaults to true, so the feature stays disabled until something stores false.
     */
    var isDisableKwRec: Boolean
        get() = getBoolean(DISABLE_KW_REC_KEY, true)
        set(value) = putBoolean(DISABLE_KW_REC_KEY, value)

    var isDisableSearch: Boolean
        get() = getBoolean(DISABLE_SEARCH_KEY, true)
        set(value) = putBoolean(DISABLE_SEARCH_KEY, value)

    var isDisableGbhEntry: Boolean
        get() = getBoolean(DISABLE_GBH_ENTRY_KEY, true)
        set(value) = putBoolean(DISABLE_GBH_ENTRY_KEY, value)

    /**
     * A null or empty channelId makes the call a no-op, so nothing is written under the bare
     * prefix. A null list deletes that channel's cached banners.
     */
    fun setBannerByChannelId(list: List<NewsBo>?, channelId: String?) {
        if (channelId == null || channelId.isEmpty()) {
            return
        }
        if (list == null) {
            remove(BANNER_CHANNEL_PREFIX + channelId)
        } else {
            putString(BANNER_CHANNEL_PREFIX + channelId, GsonUtil.toJson(list))
        }
    }

    /**
     * Returns an empty list for a missing id, a channel that was never cached, or JSON that
     * fromJson turns into null. The result is never null.
     */
    fun getBannerByChannelId(channelId: String?): List<NewsBo> {
        if (channelId == null || channelId.isEmpty()) {
            return emptyList()
        }

        return GsonUtil.fromJson(getString(BANNER_CHANNEL_PREFIX + channelId, "[]"),
                object : TypeToken<List<NewsBo>>() {}) ?: emptyList()
    }

    /**
     * Same rules as setBannerByChannelId, but under DATA_CHANNEL_PREFIX, so a channel's banners
     * and its data list are cached separately.
     */
    fun setDataByChannelId(list: List<NewsBo>?, channelId: String?) {
        if (channelId == null || channelId.isEmpty()) {
            return
        }
        if (list == null) {
            remove(DATA_CHANNEL_PREFIX + channelId)
        } else {
            putString(DATA_CHANNEL_PREFIX + channelId, GsonUtil.toJson(list))
        }
    }

    /**
     * Reads the list written by setDataByChannelId. Like getBannerByChannelId, it gives an empty
     * list whenever there is no usable stored value.
     */
    fun getDataByChannelId(channelId: String?): List<NewsBo> {
        if (channelId == null || channelId.isEmpty()) {
            return emptyList()
        }

        return GsonUtil.fromJson(getString(DATA_CHANNEL_PREFIX + channelId, "[]"),
                object : TypeToken<List<NewsBo>>() {}) ?: emptyList()
    }

    /**
     * Stores the raw content string with no JSON encoding. An empty id is ignored, and null
     * content clears the entry for that id.
     */
    fun setNewsContent(content: String?, id: String?) {
        if (id == null || id.isEmpty()) {
            return
        }
        if (content == null) {
            remove(NEWS_CONTENT_PREFIX + id)
        } else {
            putString(NEWS_CONTENT_PREFIX + id, content)
        }
    }

    /**
     * Returns null when no content has been cached for this id.
     */
    fun getNewsContent(id: String): String? {
        return getString(NEWS_CONTENT_PREFIX + id, null)
    }

    /**
     * Returns 0 when no time has been stored for this id, so callers can treat 0 as "never saved".
     */
    fun getNewsUptime(id: String): Long {
        return getLong(NEWS_UPTIME_PREFIX + id, 0)
    }

    /**
     * Writes under the id-suffixed key that getNewsUptime reads.
     */
    fun setNewsUptime(uptime: Long, id: String?) {
        putLong(NEWS_UPTIME_PREFIX + id, uptime)
    }

    var adText: String?
        get() = getString(AD_TEXT_KEY, null)
        set(value) = putString(AD_TEXT_KEY, value)

    /**
     * Never returns null. The "{}" default or a null parse result both give a fresh AdvBo.
     */
    var flashAd: AdvBo?
        get() = GsonUtil.fromJson(getString(FLASH_AD_KEY, "{}"), object : TypeToken<AdvBo>() {})
                ?: AdvBo()
        set(value) {
            if (value == null) {
                remove(FLASH_AD_KEY)
            } else {
                putString(FLASH_AD_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Works like flashAd. A missing or unparsable value gives an empty VersionInfoBo, never null.
     */
    var appExtra: VersionInfoBo?
        get() = GsonUtil.fromJson(getString(APP_EXTRA_INFO_KEY, "{}"), object : TypeToken<VersionInfoBo>() {})
                ?: VersionInfoBo()
        set(value) {
            if (value == null) {
                remove(APP_EXTRA_INFO_KEY)
            } else {
                putString(APP_EXTRA_INFO_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Defaults to 3 when unset. Any Int is stored as given, with no range check here.
     */
    var textSize: Int
        get() = getInt(TEXT_SIZE_KEY, 3)
        set(value) = putInt(TEXT_SIZE_KEY, value)

    /**
     * The getter replaces a null parse result with an empty list. A non-null set followed by a get
     * yields a newly parsed copy, not the same list object.
     */
    var noticeList: List<NewsBo>?
        get() = GsonUtil.fromJson(getString(NOTICE_LIST_KEY, "[]"), object : TypeToken<List<NewsBo>>() {}) ?: listOf<NewsBo>()
        set(value) {
            if (value == null) {
                remove(NOTICE_LIST_KEY)
            } else {
                putString(NOTICE_LIST_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Same pattern as noticeList, with the NewsPaperBo element type.
     */
    var paper: List<NewsPaperBo>?
        get() = GsonUtil.fromJson(getString(PAPER_KEY, "[]"), object : TypeToken<List<NewsPaperBo>>() {}) ?: listOf<NewsPaperBo>()
        set(value) {
            if (value == null) {
                remove(PAPER_KEY)
            } else {
                putString(PAPER_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Holds the regions the user collected. Reads go through JSON each time, so changing the
     * returned list does not change what is stored until the setter is called.
     */
    var myCollectRegion: List<RegionBo>?
        get() = GsonUtil.fromJson(getString(MY_COLLECT_REGION_KEY, "[]"), object : TypeToken<List<RegionBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(MY_COLLECT_REGION_KEY)
            } else {
                putString(MY_COLLECT_REGION_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Parsed with a MutableList TypeToken but exposed as List. A null parse result becomes an
     * empty list.
     */
    var myCollectStreet: List<StreetBo>?
        get() = GsonUtil.fromJson(getString(MY_COLLECT_STREET_KEY, "[]"), object : TypeToken<MutableList<StreetBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(MY_COLLECT_STREET_KEY)
            } else {
                putString(MY_COLLECT_STREET_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Reads fall back to an empty list both when the key is missing and when parsing yields null.
     */
    var allRegionStreet: List<RegionBo>?
        get() = GsonUtil.fromJson(getString(ALL_REGION_STREET_KEY, "[]"), object : TypeToken<List<RegionBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(ALL_REGION_STREET_KEY)
            } else {
                putString(ALL_REGION_STREET_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * The channel lists below share one pattern, each under its own key. A null set removes the
     * key, and a read then returns an empty list.
     */
    var allChannel: List<ChannelBo>?
        get() = GsonUtil.fromJson(getString(ALL_CHANNEL_KEY, "[]"), object : TypeToken<List<ChannelBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(ALL_CHANNEL_KEY)
            } else {
                putString(ALL_CHANNEL_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Element type is RegionChannelBo, unlike the ChannelBo lists around it.
     */
    var myAreaChannel: List<RegionChannelBo>?
        get() = GsonUtil.fromJson(getString(MY_AREA_CHANNEL_KEY, "[]"), object : TypeToken<List<RegionChannelBo>>() {})
                ?: emptyList<RegionChannelBo>()
        set(value) {
            if (value == null) {
                remove(MY_AREA_CHANNEL_KEY)
            } else {
                putString(MY_AREA_CHANNEL_KEY, GsonUtil.toJson(value))
            }
        }

    var moreChannel: List<ChannelBo>?
        get() = GsonUtil.fromJson(getString(MORE_CHANNEL_KEY, "[]"), object : TypeToken<List<ChannelBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(MORE_CHANNEL_KEY)
            } else {
                putString(MORE_CHANNEL_KEY, GsonUtil.toJson(value))
            }
        }

    var myChannel: List<ChannelBo>?
        get() = GsonUtil.fromJson(getString(MY_CHANNEL_KEY, "[]"), object : TypeToken<List<ChannelBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(MY_CHANNEL_KEY)
            } else {
                putString(MY_CHANNEL_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Defaults to true, so push counts as enabled until false is stored.
     */
    var isPushEnable: Boolean
        get() = getBoolean(PUSH_ENABLE_KEY, true)
        set(value) = putBoolean(PUSH_ENABLE_KEY, value)

    /**
     * Starts true on a fresh store and stays true until something explicitly stores false.
     */
    var isFirstRun: Boolean
        get() = getBoolean(FIRST_RUN_KEY, true)
        set(value) = putBoolean(FIRST_RUN_KEY, value)

    /**
     * Only one ignored version is kept, and each call replaces the previous one.
     */
    fun setIgnoreVersion(version: Int) {
        putInt(IGNORE_VERSION_KEY, version)
    }

    /**
     * The default -1 means no version matches before setIgnoreVersion runs. After
     * setIgnoreVersion(12), this returns true for 12 and false for 13.
     */
    fun isIgnoreVersion(version: Int): Boolean {
        return version == getInt(IGNORE_VERSION_KEY, -1)
    }

    /**
     * Reads the "[]" default when unset. A null parse result is also turned into an empty list.
     */
    var serviceSection: List<WebsiteLinkSectionBo>?
        get() = GsonUtil.fromJson(getString(SERVICE_SECTION_KEY, "[]"), object : TypeToken<List<WebsiteLinkSectionBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(SERVICE_SECTION_KEY)
            } else {
                putString(SERVICE_SECTION_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Same handling as serviceSection, stored under its own key.
     */
    var governmentMesSection:List<WebsiteLinkSectionBo>?
        get() = GsonUtil.fromJson(getString(GOVERNMENT_MES_SECTION_KEY,"[]"), object : TypeToken<List<WebsiteLinkSectionBo>>() {}) ?: emptyList()
        set(value) {
            if (value == null) {
                remove(GOVERNMENT_MES_SECTION_KEY)
            } else {
                putString(GOVERNMENT_MES_SECTION_KEY, GsonUtil.toJson(value))
            }
        }

    /**
     * Defaults to true. It is a separate key from isFirstRun, so the two flags can be set
     * independently.
     */
    var isFirstInstall: Boolean
        get() = getBoolean(IS_FIRST_INSTALL_KEY, true)
        set(value) {
            putBoolean(IS_FIRST_INSTALL_KEY,value)
        }

}
