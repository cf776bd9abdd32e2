/*
 * Persists key-value pairs in one private SharedPreferences file per module name, opened lazily on
 * first use. Every public call switches to the IO coroutine context and writes with a synchronous
 * commit, returning whether it succeeded. Scalars and JSON objects are saved as strings and parsed
 * back according to the type the caller asks for. Byte arrays go through Base64, streams are saved
 * as text, and DataModel or Collection values go through Gson. Unsupported types are logged and
 * give null on read or false on write.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.BufferedReader
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Key-value storage backed by a per-module [SharedPreferences] file. Single values are stored as
 * strings; [DataModel] and [Collection] values are stored as JSON produced by [Gson].
 */
@SuppressLint("ApplySharedPref")
class SharedPreferencesStorage(
    private val appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val gson: Gson,
) {
    /**
     * The module name is appended, so separate modules keep separate files, while instances built
     * with the same module name read and write the same file.
     */
    private val linkedinAudienceNetworkKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesFor$moduleName"

    /**
     * Lazy, so the file is first opened inside a call that already runs on the IO context.
     */
    private val sharedPreferences: SharedPreferences by lazy { getMySharedPreferences() }

    private fun getMySharedPreferences(): SharedPreferences {
        return appContext.getSharedPreferences(
            linkedinAudienceNetworkKeyValueStoreSharedPreferences,
            Context.MODE_PRIVATE,
        )
    }

    /**
     * commit blocks until the write finishes and returns false if it fails; this is why
     * ApplySharedPref is suppressed on the class.
     */
    suspend fun clearAll(): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.edit().clear().commit()
    }

    suspend fun contains(key: String): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.contains(key)
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Any> get(key: String, valueType: KClass<T>): T? = withContext(ioCoroutineContext) {
        // Each branch tests the exact KClass and parses the stored string. For example, put(true)
        // stores "true", and lowercase lets "TRUE" parse as well, while "yes" gives null. A stored
        // "42" reads as 42 whether Int or Long is requested, but "42a" gives null.
        when {
            valueType == String::class -> sharedPreferences.getString(key, null) as T?
            valueType == Boolean::class -> sharedPreferences.getString(key, null)?.lowercase()?.toBooleanStrictOrNull() as T?
            valueType == Int::class -> sharedPreferences.getString(key, null)?.toIntOrNull() as T?
            valueType == Long::class -> sharedPreferences.getString(key, null)?.toLongOrNull() as T?
            valueType == Float::class -> sharedPreferences.getString(key, null)?.toFloatOrNull() as T?
            valueType == JSONObject::class -> {
                try {
                    sharedPreferences.getString(key, null)?.let { JSONObject(it) } as T?
                } catch (exception: JSONException) {
                    // The string is read again only to put the raw text in the warning; a missing
                    // key never reaches here.
                    logger.warn("SharedPreferencesStorage", { "Error parsing JSONObject: ${sharedPreferences.getString(key, null)}" }, exception)
                    null
                }
            }
            // Decoding uses the same DEFAULT flags that put uses for encoding, so a value written
            // by put decodes back to the same bytes.
            valueType == ByteArray::class -> sharedPreferences.getString(key, null)?.let { Base64.decode(it, Base64.DEFAULT) } as T?
            valueType == InputStream::class -> sharedPreferences.getString(key, null)?.toByteArray()?.inputStream() as T?
            else -> {
                logger.warn("SharedPreferencesStorage", { "Can't retrieve value for key: $key (with valueType: $valueType) as no matching type exists" })
                null
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T : DataModel> getDataModel(key: String, valueType: KClass<T>): T? = withContext(ioCoroutineContext) {
        sharedPreferences.getString(key, null)?.let {
            // Only a Gson parse error, not a missing key, makes this differ from null; that error
            // is not caught here.
            gson.fromJson(it, valueType.java) as T
        }
    }

    suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>? = withContext(ioCoroutineContext) {
        // Only String elements are supported, matching the only kind putSet can store.
        if (elementClass == String::class) {
            @Suppress("UNCHECKED_CAST")
            sharedPreferences.getStringSet(key, null) as Set<T>?
        } else {
            logger.warn("SharedPreferencesStorage", { "Can't retrieve value for key: $key as no matching type exists" })
            null
        }
    }

    suspend fun <T : Any> put(key: String, value: T): Boolean = withContext(ioCoroutineContext) {
        when (value) {
            is String, is Boolean, is Int, is Long, is Float, is JSONObject -> {
                // JSONObject.toString gives compact JSON that the JSONObject branch of get parses
                // back; a Float 1.5f becomes "1.5".
                return@withContext sharedPreferences.edit().putString(key, value.toString()).commit()
            }

            is ByteArray -> {
                return@withContext sharedPreferences.edit().putString(key, Base64.encodeToString(value, Base64.DEFAULT)).commit()
            }

            is InputStream -> {
                // Rewinds to the stream's mark, where it has one, so bytes already read are stored
                // too; the stream is saved as text, not Base64.
                withContext(ioCoroutineContext) { if (value.markSupported()) value.reset() }
                // use closes the reader and the stream under it, so the caller's stream is fully
                // consumed and closed.
                val byteArrayString = value.bufferedReader().use(BufferedReader::readText)
                return@withContext sharedPreferences.edit().putString(key, byteArrayString).commit()
            }

            is DataModel, is Collection<*> -> {
                // DataModel and Collection objects are stored as JSON strings serialized using Gson
                return@withContext sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
            }

            else -> {
                logger.debug("SharedPreferencesStorage", { "Can't store value: $value (for key: $key) as no matching type exists" })
                return@withContext false
            }
        }
    }

    suspend fun <T : Any> putSet(key: String, value: Set<T>, elementClass: KClass<T>): Boolean = withContext(ioCoroutineContext) {
        if (elementClass == String::class) {
            // Each element is stored as its toString text.
            return@withContext sharedPreferences.edit().putStringSet(key, value.map(Any::toString).toSet()).commit()
        }

        logger.debug("SharedPreferencesStorage", { "Can't store value: $value as no matching type exists" })
        return@withContext false
    }

    suspend fun remove(key: String): Boolean = withContext(ioCoroutineContext) {
        // Checking first avoids a commit when the key is absent; that case still counts as
        // success.
        if (sharedPreferences.contains(key)) {
            return@withContext sharedPreferences.edit().remove(key).commit()
        }

        // The key is already absent, so there is nothing to remove
        return@withContext true
    }
}
