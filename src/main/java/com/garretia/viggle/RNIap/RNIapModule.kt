/*
 * A native module that exposes no methods to JS; it only reports its name and keeps the React
 * context it was constructed with.
 */
package com.garretia.viggle.RNIap

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class RNIapModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  /**
   * The JS side looks this module up by this exact name.
   */
  override fun getName(): String = "RNIapModule"
}
