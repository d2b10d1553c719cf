/*
 * Base class whose protected typed getters and putters wrap one private SharedPreferences file
 * named spName. Every put writes through a single shared Editor and calls apply(), so the
 * in-memory value updates at once and the disk write happens in the background. Getters return the
 * supplied default when the key is absent.
 */
package com.velneria.baseblock.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Description: 对SharedPreferences一些api进行二次处理
 */
open class BaseSpHelper(app: Application, spName: String) {
    private var prefs: SharedPreferences = app.getSharedPreferences(spName, Context.MODE_PRIVATE)
    /**
     * One Editor is reused for every write instead of a new one per call.
     */
    private val editor = this.prefs.edit()

    protected fun putLong(key: String, l: Long) {
        editor.putLong(key, l)
        editor.apply()
    }

    protected fun getLong(key: String, l: Long): Long {
        return prefs.getLong(key, l)
    }

    protected fun putString(key: String, s: String?) {
        // A null value deletes the key, so a later getString returns the caller's default.
        if (s == null) {
            editor.remove(key)
        } else
            editor.putString(key, s)
        editor.apply()
    }

    protected fun getString(key: String, s: String?): String? {
        return prefs.getString(key, s)
    }

    protected fun putBoolean(key: String, boolean: Boolean?) {
        // A null value throws NullPointerException here rather than removing the key.
        editor.putBoolean(key, boolean!!)
        editor.apply()
    }

    protected fun getBoolean(key: String, boolean: Boolean): Boolean {
        return prefs.getBoolean(key, boolean)
    }

    protected fun putFloat(key: String, f: Float) {
        editor.putFloat(key, f)
        editor.apply()
    }

    protected fun getFloat(key: String, f: Float): Float {
        return prefs.getFloat(key, f)
    }

    protected fun putInt(key: String, i: Int) {
        editor.putInt(key, i)
        editor.apply()
    }

    protected fun getInt(key: String, i: Int): Int {
        return prefs.getInt(key, i)
    }

    protected fun putStringSet(key: String, value: Set<String>) {
        editor.putStringSet(key, value)
        editor.apply()
    }

    protected fun getStringSet(key: String, set: Set<String>?): Set<String>? {
        return prefs.getStringSet(key, set)
    }

    protected fun remove(key: String) {
        editor.remove(key)
        editor.apply()
    }
}
