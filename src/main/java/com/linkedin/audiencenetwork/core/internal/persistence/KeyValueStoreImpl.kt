/*
 * Routes key-value reads and writes to one of two backends, shared preferences or files, and
 * records in a directory shared preferences which backend holds each key. A write removes any
 * earlier entry for the key, stores the value, then records its backend in the directory, and
 * undoes the stored value if that record fails. A read looks the key up in the directory first and
 * returns null or false when it has no entry there. Only JSON objects, byte arrays and streams can
 * go to files, chosen by size; every other type lives only in shared preferences. All work
 * switches to the injected IO coroutine context.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Key-Value Store that provides helper methods to store, retrieve and remove different types of
 * data from both shared preferences and files. Callers of these helper methods do not have to worry
 * about the details of which file/shared preferences that data is originally stored in.
 *
 * Initialization of the stores runs under the given mutex.
 */
internal class KeyValueStoreImpl(
    appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val mutex: Mutex,
    gson: Gson
) : KeyValueStore {

    companion object {
        /**
         * One mebibyte, 1,048,576 bytes, used as the divisor in dataIsLarge.
         */
        private const val BytesInMb = 1 * 1024 * 1024
    }

    /**
     * Backend for JSON objects, byte arrays and streams that dataIsLarge reports as large; its
     * initializeAll call is launched from the init block.
     */
    private val fileStorage = FileStorage(
        appContext,
        moduleName,
        logger,
        ioCoroutineContext,
        liUncaughtExceptionHandler
    )

    /**
     * Backend for primitives, strings, sets and data models, and for JSON objects, byte arrays and
     * streams below the size threshold; unlike the file backend it receives the Gson instance.
     */
    private val sharedPreferencesStorage = SharedPreferencesStorage(
        appContext,
        moduleName,
        logger,
        ioCoroutineContext,
        liUncaughtExceptionHandler,
        gson
    )

    // The directory shared preferences keeps track of which storage type
    // holds each key of the key-value store
    private val directorySharedPreferences =
        DirectorySharedPreferences(
            appContext,
            ioCoroutineContext
        )

    init {
        // The constructor returns at once, and file storage initialization runs later in a new
        // scope on the IO context.
        CoroutineScope(ioCoroutineContext).launch {
            // The shared mutex is held for the whole initialization, so other code that locks the
            // same mutex waits until it is finished.
            mutex.withLock {
                initializeStores()
            }
        }
    }

    /**
     * Helper function to calculate size of data and return value on whether it is too large
     * for putting in shared preferences
     */
    private fun <T>dataIsLarge(data: T): Boolean {
        // Only JSON objects, measured as the bytes of their string form, and byte arrays are
        // measured; any other type counts as 1 and is never large.
        val len = when (data) {
            is JSONObject -> data.toString().toByteArray().size
            is ByteArray -> data.size
            else -> 1
        }
        // Integer division floors the size in mebibytes before the comparison, so data counts as
        // large only from 2 MiB up: 1,572,864 bytes gives 1 and stays in shared preferences, while
        // 2,097,152 bytes gives 2 and goes to a file.
        return (len / BytesInMb) > 1
    }


    private suspend fun <T>getFromSharedPreferencesStorage(
        key: String,
        valueType: KClass<*>
    ): T? {
        // T is only a type argument here; the class of the returned value depends on the valueType
        // passed to the backend.
        return withContext(ioCoroutineContext) {
            sharedPreferencesStorage.get(key, valueType)
        }
    }

    private suspend fun <T>getSetFromSharedPreferencesStorage(
        key: String,
        elementClass: KClass<*>
    ): Set<T>? {
        return withContext(ioCoroutineContext) {
            sharedPreferencesStorage.getSet(key, elementClass)
        }
    }

    /**
     * Null means the key has no directory entry, which every public read, contains and remove
     * treat as an absent key.
     */
    private suspend fun getStorageInformation(key: String): DataStorageType? {
        return withContext(ioCoroutineContext) {
            directorySharedPreferences.getFromDirectory(key)
        }
    }

    /**
     * Only the file backend is initialized; neither the shared preferences backend nor the
     * directory gets an initialization step here.
     */
    private suspend fun initializeStores() {
        withContext(ioCoroutineContext) {
            fileStorage.initializeAll()
        }
    }

    /**
     * Helper function to store data in file
     */
    private suspend fun <T>putInFile(key: String, data: T): Boolean {
        return withContext(ioCoroutineContext) {
            // Only a key already in the directory must be removed first; a new key has nothing to
            // remove.
            if (getStorageInformation(key) != null && !remove(key)) {
                false
            } else {
                // A failed file write returns false without touching the directory, so on an
                // overwrite the old value is already gone by this point.
                if (!fileStorage.put(key, data)) {
                    false
                } else {
                    // The result of recording the directory entry is the result of the whole put.
                    storeInDirectory(key, DataStorageType.FILE)
                }
            }
        }
    }

    private suspend fun <T>putInSharedPreferencesStorage(
        key: String,
        value: T
    ): Boolean {
        return withContext(ioCoroutineContext) {
            // The result is ignored because a key with no entry yet also makes remove return
            // false, so the write goes ahead in both cases.
            remove(key)

            if (!sharedPreferencesStorage.put(key, value)) {
                false
            } else {
                storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
            }
        }
    }

    private suspend fun <T>putSetInSharedPreferencesStorage(
        key: String,
        value: Set<T>,
        elementClass: KClass<*>
    ): Boolean {
        return withContext(ioCoroutineContext) {
            // Same remove, write, record order as putInSharedPreferencesStorage, using the
            // backend's set call with the element class.
            remove(key)

            if (!sharedPreferencesStorage.putSet(key, value, elementClass)) {
                false
            } else {
                storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
            }
        }
    }

    /**
     * Helper method that records the storage type of a key in the directory.
     * If recording fails, the data is removed from its storage type so no
     * untracked data is left in the key-value store
     */
    private suspend fun storeInDirectory(key: String, dataStorageType: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            if (!directorySharedPreferences.storeInDirectory(key, dataStorageType)) {
                // Rolls back by storage type instead of through remove(key), because the key has
                // no directory entry to look up.
                remove(key, dataStorageType)
                false
            } else {
                true
            }
        }
    }

    override suspend fun clear(): Boolean {
        return withContext(ioCoroutineContext) {
            // The when stops at the first failure, so if clearing shared preferences fails, the
            // files are not cleared.
            when {
                !sharedPreferencesStorage.clearAll() -> false
                !fileStorage.clearAll() -> false
                else -> true
            }
        }
    }

    override suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            // A key counts as present only if it has a directory entry and the backend named there
            // also reports it.
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext false

            when (storageLocation) {
                DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.contains(key)
                DataStorageType.FILE -> fileStorage.contains(key)
            }
        }
    }

    override suspend fun getBoolean(key: String): Boolean? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                // Booleans are only written to shared preferences, so a key recorded under FILE
                // yields null instead of a read from files.
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage<Boolean>(key, Boolean::class)
                else -> null
            }
        }
    }

    /**
     * Byte arrays can sit in either backend, depending on their size when written, so both
     * branches read.
     */
    override suspend fun getByteArray(key: String): ByteArray? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage<ByteArray>(key, ByteArray::class)

                DataStorageType.FILE ->
                    fileStorage.get(key, ByteArray::class)
            }
        }
    }

    override suspend fun <T : DataModel>getDataModel(key: String, modelClass: KClass<*>): T? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                // Data models are only written to shared preferences, so a key recorded under FILE
                // yields null.
                DataStorageType.SHARED_PREFERENCES -> {
                    sharedPreferencesStorage.getDataModel<T>(key, modelClass)
                }
                else -> null
            }
        }
    }

    override suspend fun getFloat(key: String): Float? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage<Float>(key, Float::class)
                else -> null
            }
        }
    }

    override suspend fun getInputStream(key: String): InputStream? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                // A stream written by put(InputStream) below the size threshold is read back from
                // shared preferences here.
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage<InputStream>(key, InputStream::class)
                DataStorageType.FILE -> fileStorage.get(key, InputStream::class)
            }
        }
    }

    override suspend fun getInt(key: String): Int? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage<Int>(key, Int::class)
                else -> null
            }
        }
    }

    override suspend fun getJSONObject(key: String): JSONObject? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                // The FILE branch serves JSON objects that were at least 2 MiB when written.
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage(key, JSONObject::class)
                DataStorageType.FILE -> fileStorage.get(key, JSONObject::class)
            }
        }
    }

    override suspend fun getLong(key: String): Long? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage<Long>(key, Long::class)
                else -> null
            }
        }
    }

    override suspend fun <T>getSet(key: String, elementClass: KClass<*>): Set<T>? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                // Sets are only written to shared preferences; elementClass is passed to the
                // backend so it can read the elements back.
                DataStorageType.SHARED_PREFERENCES -> getSetFromSharedPreferencesStorage(key, elementClass)
                else -> null
            }
        }
    }

    override suspend fun getString(key: String): String? {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext null
            when (storageLocation) {
                DataStorageType.SHARED_PREFERENCES -> getFromSharedPreferencesStorage<String>(key, String::class)
                else -> null
            }
        }
    }

    /**
     * Strings always go to shared preferences whatever their length; only JSON objects, byte
     * arrays and streams are size-checked.
     */
    override suspend fun put(key: String, value: String): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun remove(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            val storageLocation: DataStorageType = getStorageInformation(key) ?: return@withContext false

            // The entry is confirmed a second time before it is dropped from the directory.
            return@withContext if (!directorySharedPreferences.containsInDirectory(key)) {
                false
            } else {
                // The directory entry is removed before the data, and if that removal fails the
                // data stays tracked and false is returned; otherwise the result is that of the
                // backend removal.
                if (directorySharedPreferences.removeFromDirectory(key)) {
                    remove(key, storageLocation)
                } else {
                    false
                }
            }
        }
    }

    /**
     * Removes from the named backend without touching the directory; the public remove calls it
     * after dropping the entry, and storeInDirectory calls it to roll back.
     */
    private suspend fun remove(key: String, storage: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            when (storage) {
                DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
                DataStorageType.FILE -> fileStorage.remove(key)
            }
        }
    }

    override suspend fun put(key: String, value: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun put(key: String, value: Int): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun put(key: String, value: Long): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun put(key: String, value: Float): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    /**
     * elementClass goes to the backend along with the set, as getSet passes one on the read side
     * too.
     */
    override suspend fun <T>put(key: String, value: Set<T>, elementClass: KClass<*>): Boolean {
        return withContext(ioCoroutineContext) {
            putSetInSharedPreferencesStorage(key, value, elementClass)
        }
    }

    override suspend fun put(key: String, data: JSONObject): Boolean {
        return withContext(ioCoroutineContext) {
            // For example, a JSON object whose string form is 3 MiB goes to a file, while one of 1
            // MiB stays in shared preferences.
            if (dataIsLarge(data)) {
                putInFile(key, data)
            } else {
                putInSharedPreferencesStorage(key, data)
            }
        }
    }

    override suspend fun put(key: String, data: ByteArray): Boolean {
        return withContext(ioCoroutineContext) {
            if (dataIsLarge(data)) {
                putInFile(key, data)
            } else {
                putInSharedPreferencesStorage(key, data)
            }
        }
    }

    override suspend fun put(key: String, stream: InputStream): Boolean {
        return withContext(ioCoroutineContext) {
            // The stream is read to the end and closed once; the size check and the storage both
            // take those bytes.
            val bytes = stream.use { it.readBytes() }
            if (dataIsLarge(bytes)) {
                // Each branch gets a fresh stream over the same bytes, because the caller's stream
                // has already been read to the end and closed.
                putInFile(key, bytes.inputStream())
            } else {
                putInSharedPreferencesStorage(key, bytes.inputStream())
            }
        }
    }

    /**
     * Data models are never size-checked and always go to shared preferences, the only backend
     * getDataModel reads from.
     */
    override suspend fun put(key: String, model: DataModel): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, model)
        }
    }
}
