/*
 * Groups pending React Native promises by string key so one outcome settles every promise waiting
 * on it; addPromise queues, then resolvePromises or rejectPromises settles that key's whole list
 * and drops it.
 */
package com.garretia.viggle.RNIap

import com.facebook.react.bridge.Promise

object PromiseStore {
  private val promisesByKey = HashMap<String, MutableList<Promise>>()

  fun rejectAllPromises() {
    val allPromises = mutableListOf<Promise>()
    for (entry in promisesByKey) {
      allPromises.addAll(entry.value)
    }
    for (promise in allPromises) {
      promise.safeReject("E_CONNECTION_CLOSED", "Connection has been closed", null)
    }
    promisesByKey.clear()
  }

  fun rejectPromises(key: String, code: String, message: String?, e: Exception?) {
    if (promisesByKey[key] != null) {
      for (promise in promisesByKey[key]!!) {
        promise.safeReject(code, message, e)
      }
    }
    // The key is removed even when it had no list, so a repeat call on the same key finds nothing
    // to settle.
    promisesByKey.remove(key)
  }

  fun resolvePromises(key: String, result: Any?) {
    if (promisesByKey[key] != null) {
      for (promise in promisesByKey[key]!!) {
        promise.safeResolve(result)
      }
    }
    promisesByKey.remove(key)
  }

  fun addPromise(key: String, promise: Promise) {
    // add promise to promisesByKey
    promisesByKey.getOrPut(key) { mutableListOf() }.add(promise)
  }
}
