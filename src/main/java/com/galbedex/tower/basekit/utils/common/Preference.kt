/*
 * Delegated property over the SharedPreferences file named "default". The type of the default
 * value picks the getter, and the runtime type of an assigned value picks the setter.
 */
package com.galbedex.tower.basekit.utils.common

import android.content.Context
import com.google.gson.Gson
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under [key]. Strings, numbers and booleans are
 * stored as they are; other objects as JSON behind their class name.
 */
class Preference<T>(private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * LibKit's context is fetched on every access, not when the property is created.
     */
    private val prefs get() = LibKit.getContext().getSharedPreferences("default", Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The default decides how a value is read, so a Preference whose default is null falls
        // into the JSON branch.
        when (default) {
            is String -> getString(key, default)
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> {
                // With nothing stored, the default is returned. Otherwise the text before the
                // first newline is the class name that setValue wrote.
                val stored = getString(key, null) ?: return default
                val type = Class.forName(stored.substringBefore('\n'))
                // Class.forName or Gson throws if the stored class name or JSON no longer fits,
                // for example after that class is renamed.
                Gson().fromJson(stored.substringAfter('\n'), type)
            }
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        when (value) {
            // Assigning null removes the key, so the next read returns the default.
            null -> remove(key)
            is String -> putString(key, value)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            else -> putString(key, value!!::class.java.name + "\n" + Gson().toJson(value))
        }
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate read sees it.
        apply()
    }
}
