/*
 * Wraps the location SDK client to take one-shot location fixes and caches the results in shared
 * preferences. Each LocationUtils builds its own client when constructed and registers its
 * listener. getInstance hands out one shared object and newInstance builds a fresh one, but all of
 * them share the companion's clientOption, which each construction overwrites. requestLocation
 * stores the caller's callback and starts the client; the listener reports success or error, saves
 * good fixes, calls onComplete and stops the client. getTownship separately reverse-geocodes a
 * point and saves the township as the region, and the static getters read the last saved values.
 */
package com.eltaria.utils

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.eltaria.interfaces.ThirdPartyCallback
import com.google.gson.JsonObject
import com.network.NetworkManager
import com.velneria.baseblock.util.App
import com.velneria.baseblock.util.BaseSpHelper
import com.velneria.network.BaseSimpleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class LocationUtils private constructor() {

    private var locationClient: LocationClient? = null
    private val mBdLocationListener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation?) {
            // Only location types 61 and 161 count as success, as the inline note marks. Any other
            // type, and a null result, goes to onError with code -1 and the SDK's description.
            if (bdLocation != null && bdLocation.getLocType() == 61 || bdLocation != null && bdLocation.getLocType() == 161) { //定位成功
                callback?.onSuccess(bdLocation)
                LocationSP.saveLocation(bdLocation)
            } else {
                callback?.onError(-1, bdLocation?.getLocTypeDescription())
            }
            // onComplete follows either branch, and stopping the client here means each start
            // produces a single report.
            callback?.onComplete()
            locationClient?.stop()
        }

    }
    /**
     * Set by requestLocation; a later request replaces it, so only the latest caller receives the
     * result.
     */
    private var callback: ThirdPartyCallback<BDLocation>? = null

    /**
     * optionCoorType copies gcjCoorType's value when the companion is set up, so reassigning
     * gcjCoorType or coorType later does not change what initOption uses. clientOption is one
     * object for all instances.
     */
    companion object {
        // 百度经纬度坐标系
        var coorType = "bd09ll"
        // 国测局坐标系
        var gcjCoorType = "gcj02"
        // PI
        private const val PI = 3.14159265358979324
        // 坐标系选择
        private var optionCoorType = gcjCoorType
        // 定位参数，所有实例共用
        private var clientOption: LocationClientOption? = null

        // 单例模式
        private var instance: LocationUtils? = null

        @Synchronized
        fun getInstance(): LocationUtils {
            if (instance == null) {
                instance = LocationUtils()
            }
            return instance!!
        }

        /**
         * Builds an independent instance with its own client and listener, but creating it also
         * rebuilds the shared clientOption.
         */
        @Synchronized
        fun newInstance(): LocationUtils {
            return LocationUtils()
        }

        /**
         * 逆地理编码获取乡镇，结果会缓存
         */
        fun getTownship(x: Double, y: Double, callback: ThirdPartyCallback<String>?) {
            // The coordinates are joined as "x,y" in the order given, and results are delivered on
            // the main thread.
            NetworkManager.thirdPartyApi.regeo("${x},${y}")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : BaseSimpleObserver<JsonObject>(null, false) {
                    override fun onSuccess(t: JsonObject?) {
                        assert(t != null)
                        // A missing field along regeocode.addressComponent.township just yields
                        // null, which is still saved and passed on. A field of another JSON type
                        // makes asJsonObject or asString throw, and the catch reports that as -1
                        // with the message.
                        try {
                            // 路径: regeocode.addressComponent.township
                            val township = t?.get("regeocode")?.asJsonObject
                                ?.get("addressComponent")?.asJsonObject?.get("township")?.asString
                            // 保存一份位置信息
                            LocationSP.saveRegion(township)
                            callback?.onSuccess(township)
                        } catch (e: Exception) {
                            callback?.onError(-1, e.message)
                        }
                    }

                    // Called for replies that isSuccess rejects; the numeric status and the info
                    // text are passed to the callback.
                    override fun onFailure(t: JsonObject) {
                        if (callback != null) {
                            val status = t.get("status").asInt
                            val meg = t.get("info").asString
                            callback.onError(status, meg)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        callback?.onError(-1, e.message)
                    }

                    // A reply succeeds only when status is the string "1"; any other value goes to
                    // onFailure.
                    override fun isSuccess(t: JsonObject): Boolean {
                        val code = t.get("status").asString
                        return "1" == code
                    }

                    // onComplete is sent here, after the base class's finish handling.
                    override fun onFinish(proceed: Boolean) {
                        super.onFinish(proceed)
                        callback?.onComplete()
                    }

                    // 空实现
                    override fun showLoading(reference: WeakReference<Context>?, message: CharSequence?) {}

                    // 空实现
                    override fun showToast(reference: WeakReference<Context>?, text: CharSequence?) {}

                })
        }

        /**
         * These getters return the last cached values, not a live location. Before any save,
         * latitude and longitude read 0.0 and the strings read null.
         */
        fun getLatitude(): Double {
            return LocationSP.getLatitude()
        }

        fun getLongitude(): Double {
            return LocationSP.getLongitude()
        }

        fun getCity(): String? {
            return LocationSP.getCity()
        }

        /**
         * 获取定位到的省
         */
        fun getProvince(): String? {
            return LocationSP.getProvince()
        }

        /**
         * 逆地理编码到的区
         */
        fun getRegion(): String? {
            return LocationSP.getRegion()
        }

    }

    /**
     * Each construction builds a new client, so every instance owns one client with one registered
     * listener.
     */
    init {
        if (locationClient == null) {
            initClient()
        }
    }


    /**
     * 是否在请求定位
     */
    fun isLocating(): Boolean {
        // Returns false when there is no client.
        return locationClient?.isStarted() ?: false
    }

    fun stopLocation() {
        locationClient?.stop()
    }

    /**
     *初始化定位 ,默认国测局坐标系
     */
    private fun initClient(){
        // The client is created with the application context.
        locationClient = LocationClient(App.getApplication())
        initOption()
    }

    private fun initOption() {
        //初始化LocationClientOption，并进行个性化定位配置
        clientOption = LocationClientOption()
        //设置定位模式为高精度
        clientOption?.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //可选，设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        clientOption?.setCoorType(optionCoorType)
        // Timeout of 3000 ms. Address lookup is requested so that a fix carries the city and
        // province that saveLocation caches.
        clientOption?.setTimeOut(3000)
        clientOption?.setScanSpan(0)
        clientOption?.setIsNeedAddress(true)
        clientOption?.setOpenGps(true)
        clientOption?.setLocationNotify(true)
        clientOption?.setIgnoreKillProcess(false)
        clientOption?.SetIgnoreCacheException(false)
        // The listener is registered once per client, here; requestLocation only reapplies the
        // option.
        locationClient?.setLocOption(clientOption)
        locationClient?.registerLocationListener(mBdLocationListener)
    }

    /**
     * 请求位置
     */
    fun requestLocation(locationListener: ThirdPartyCallback<BDLocation>) {
        // Reapplies the shared option, which another instance may have rebuilt since this client
        // was set up.
        locationClient?.setLocOption(clientOption)
        callback = locationListener
        // A client that isLocating would report as running is stopped first, then started again
        // with start().
        if (locationClient?.isStarted() == true) {
            locationClient?.stop()
        }
        locationClient?.start()
    }

    // 内部缓存Location信息
    private object LocationSP : BaseSpHelper(App.getApplication(), "location") {

        fun saveLocation(location: BDLocation?) {
            // Coordinates are stored as floats, so about seven significant digits survive: a
            // longitude near 113 keeps roughly five decimals. A null location stores 0 and null
            // strings.
            putFloat("lastLatitude", location?.getLatitude()?.toFloat() ?: 0.0f)
            putFloat("lastLongitude", location?.getLongitude()?.toFloat() ?: 0.0f)
            putString("lastCity", location?.getCity())
            putString("lastProvince", location?.getProvince())
        }


        /**
         * Only getTownship calls this, so the cached region holds the township name.
         */
        fun saveRegion(region: String?) {
            putString("lastRegion", region)
        }

        /**
         * 纬度
         */
        fun getLatitude(): Double {
            // A result of 0 means no fix was saved, and it cannot be told apart from a real zero
            // coordinate.
            return getFloat("lastLatitude", 0f).toDouble()
        }

        /**
         * 经度
         */
        fun getLongitude(): Double {
            return getFloat("lastLongitude", 0f).toDouble()
        }

        /**
         * 城市
         */
        fun getCity(): String? {
            return getString("lastCity", null)
        }

        /**
         * 定位到的省
         */
        fun getProvince(): String? {
            return getString("lastProvince", null)
        }

        /**
         * 逆地理编码到的区
         */
        fun getRegion(): String? {
            return getString("lastRegion", null)
        }
    }

}
