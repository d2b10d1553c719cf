/*
 * Process-wide holder for the Application and its build details. init must run once, early, before
 * any getter is called.
 */
package com.velneria.baseblock.util

import android.app.Application

/**
 * Description: 获取Application渠道包根据buildConfig自行调整
 */
object App {
    /**
     * The lateinit fields throw UninitializedPropertyAccessException if they are read before init;
     * versionCode and debug instead read as 0 and false.
     */
    private lateinit var application: Application
    private lateinit var versionName: String
    private  var versionCode:Int = 0
    private lateinit var applicationId: String
    private var debug: Boolean = false
    private lateinit var flavor:String
    private lateinit var buildType: String
    @JvmStatic
    fun init(
        app: Application,
        versionName: String,
        versionCode:Int,
        applicationId: String,
        debug: Boolean,
        flavor: String,
        buildType: String
    ) {
        App.application = app
        App.versionName = versionName
        App.versionCode = versionCode
        App.applicationId = applicationId
        App.debug = debug
        App.flavor = flavor
        App.buildType = buildType
    }
    @JvmStatic
    fun <T: Application> getApplication(): T = App.application as T
    @JvmStatic
    fun getVersionName(): String = App.versionName
    @JvmStatic
    fun getVersionCode():Int=App.versionCode
    @JvmStatic
    fun getApplicationId(): String = App.applicationId
    @JvmStatic
    fun isDebug(): Boolean=App.debug
    @JvmStatic
    fun getFlavor(): String =App.flavor
    @JvmStatic
    fun getBuildType(): String =App.buildType
}
