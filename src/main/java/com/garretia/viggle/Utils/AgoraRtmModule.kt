/*
 * Exposes a native module named AgoraRtmModule to JavaScript that declares no methods, so only its
 * name is registered.
 */
package com.garretia.viggle.Utils

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class AgoraRtmModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  override fun getName(): String = "AgoraRtmModule"

  companion object {
    private const val TAG = "AgoraRtmModule"
  }
}
