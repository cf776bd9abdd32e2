/*
 * Keeps promises waiting on the same key in one list, so a single resolve or reject settles all of
 * them, and rejectAllPromises fails every pending promise when the connection closes.
 */
package com.garretia.viggle.RNIap

import com.facebook.react.bridge.Promise

internal object PromiseRegistry {
  private val pendingByKey = hashMapOf<String, MutableList<Promise>>()

  fun addPromise(key: String, promise: Promise) {
    // Repeated calls with one key append, so every waiting caller is settled together.
    pendingByKey.getOrPut(key) { mutableListOf() }.add(promise)
  }

  fun resolveByKey(key: String, value: Any?) {
    pendingByKey[key]?.forEach { it.safeResolve(value) }
    // A key with no pending list is a no-op, and removal means a later call for it settles
    // nothing.
    pendingByKey.remove(key)
  }

  fun rejectByKey(key: String, code: String, message: String?, cause: Exception?) {
    pendingByKey[key]?.forEach { it.safeReject(code, message, cause) }
    pendingByKey.remove(key)
  }

  fun rejectAllPromises() {
    val all = pendingByKey.entries.flatMap { it.value }
    all.forEach { it.safeReject("E_CONNECTION_CLOSED", "Connection has been closed", null) }
    pendingByKey.clear()
  }
}
