/*
 * Resolve and reject are routed through one shared synchronized set with weak keys: the set's add
 * decides which call wins, and a promise drops out of the set once nothing else refers to it.
 */
package com.garretia.viggle.RNIap

import com.facebook.react.bridge.Promise
import java.util.Collections
import java.util.WeakHashMap

/**
 * Promises already settled through these helpers. A promise is settled once; a later resolve or
 * reject of the same promise is ignored.
 */
private val settledPromises: MutableSet<Promise> =
  Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

fun Promise.safeResolve(value: Any?) {
  if (settledPromises.add(this)) resolve(value)
}

fun Promise.safeReject(code: String, message: String?, cause: Exception?) {
  if (settledPromises.add(this)) reject(code, message, cause)
}
