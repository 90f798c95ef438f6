// Stand-in for the consent SDK's storage layer (key-value storage over SharedPreferences, local storage with
// migrations), which no registry serves.
package com.usercentrics.sdk.domain.storage

import android.content.Context
import android.content.SharedPreferences
import com.usercentrics.sdk.core.json.JsonParser
import com.usercentrics.sdk.domain.storage.migration.StorageMigration
import com.usercentrics.sdk.log.Logger

public interface KeyValueStorage {
    public fun getString(key: String, default: String?): String?
    public fun put(key: String, value: String)
    public fun getLong(key: String, default: Long): Long
    public fun putLong(key: String, value: Long)
    public fun remove(key: String)
    public fun clear()
}

internal class SharedPreferencesStorage(private val preferences: SharedPreferences) : KeyValueStorage {
    override fun getString(key: String, default: String?): String? = preferences.getString(key, default)
    override fun put(key: String, value: String) = preferences.edit().putString(key, value).apply()
    override fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)
    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    override fun remove(key: String) = preferences.edit().remove(key).apply()
    override fun clear() = preferences.edit().clear().apply()
}

/** Opens the app's default preferences or a named preferences file. */
internal class StorageProvider(private val context: Context) {
    fun getDefaultStorage(): KeyValueStorage =
        SharedPreferencesStorage(context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE))

    fun getStorage(name: String): KeyValueStorage =
        SharedPreferencesStorage(context.getSharedPreferences(name, Context.MODE_PRIVATE))
}

/** The app's default preferences and the SDK's own store. */
internal class StorageHolder(val defaultStorage: KeyValueStorage, val usercentricsStorage: KeyValueStorage)

/** The SDK's persisted state. */
internal interface LocalStorage {
    fun getString(key: String): String?
    fun put(key: String, value: String)
    fun remove(key: String)

    /** Removes everything the SDK stored. */
    fun clear()
}

internal class DefaultLocalStorage private constructor(
    private val holder: StorageHolder
) : LocalStorage {

    override fun getString(key: String): String? = holder.usercentricsStorage.getString(key, null)
    override fun put(key: String, value: String) = holder.usercentricsStorage.put(key, value)
    override fun remove(key: String) = holder.usercentricsStorage.remove(key)
    override fun clear() = holder.usercentricsStorage.clear()

    /** Runs the registered migrations newer than the stored storage version, in registration order, then stores the version. */
    class Builder(private val holder: StorageHolder, private val logger: Logger, jsonParser: JsonParser) {
        private val migrations = mutableListOf<StorageMigration>()

        fun addMigration(migration: StorageMigration): Builder = apply { migrations.add(migration) }

        fun build(): LocalStorage {
            val storage = holder.usercentricsStorage
            var version = storage.getLong(STORAGE_VERSION_KEY, 0L)
            migrations.filter { it.version > version }.forEach {
                logger.debug("Running storage migration to version ${it.version}")
                it.migrate()
                version = it.version.toLong()
                storage.putLong(STORAGE_VERSION_KEY, version)
            }
            return DefaultLocalStorage(holder)
        }
    }

    private companion object {
        const val STORAGE_VERSION_KEY = "storage_version"
    }
}
