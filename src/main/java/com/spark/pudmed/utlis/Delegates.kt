/*
 * Property delegates that read and write one SharedPreferences file, pudmed_sp, through
 * App.instance on every access.
 */
package com.spark.pudmed.utlis

import android.content.Context
import com.google.gson.Gson
import com.spark.pudmed.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences-backed properties: Boolean/Int/Long/Float/String are stored as they are, any
 * other object as JSON, read back into the class of its default value.
 */
object Delegates {
    fun <T : Any> preference(key: String, default: T): ReadWriteProperty<Any?, T> = Preference(key, default)

    private class Preference<T : Any>(val key: String, val default: T) : ReadWriteProperty<Any?, T> {
        private val prefs get() = App.instance.getSharedPreferences("pudmed_sp", Context.MODE_PRIVATE)

        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
            // The runtime type of default, not the declared property type, picks the getter: a
            // default of 0 reads with getInt and 0L with getLong. A value of a different type
            // stored under the same key makes SharedPreferences throw ClassCastException. An
            // object with no stored JSON falls back to default.
            when (default) {
                is Boolean -> getBoolean(key, default)
                is Int -> getInt(key, default)
                is Long -> getLong(key, default)
                is Float -> getFloat(key, default)
                is String -> getString(key, default)
                else -> getString(key, null)?.let { Gson().fromJson(it, default.javaClass) } ?: default
            } as T
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // Writes go through apply(), so they are saved to disk in the background, and a read
            // right after already sees the new value in memory.
            prefs.edit().apply {
                when (value) {
                    is Boolean -> putBoolean(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is String -> putString(key, value)
                    else -> putString(key, Gson().toJson(value))
                }
            }.apply()
        }
    }
}
