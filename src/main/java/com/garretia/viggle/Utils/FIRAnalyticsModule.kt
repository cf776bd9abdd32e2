/*
 * Forwards analytics calls from JavaScript to Firebase Analytics: screen views, custom events,
 * user ID, user properties and data reset. Each call reads the FirebaseAnalytics instance afresh
 * through a getter, which prefers the one held by MainApplication. Event parameters arrive as a
 * ReadableMap and are turned into a Bundle, with numeric fields converted to integer types.
 */
package com.garretia.viggle.Utils

import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.garretia.viggle.MainApplication

class FIRAnalyticsModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  private val firebaseAnalytics: FirebaseAnalytics
    get() {
      val applicationContext = reactApplicationContext.applicationContext

      // When the application object is not a MainApplication, the instance comes from
      // FirebaseAnalytics.getInstance for that context.
      if (applicationContext is MainApplication) {
        return applicationContext.getFirebaseAnalytics()
      } else {
        return FirebaseAnalytics.getInstance(applicationContext)
      }
    }

  override fun getName(): String {
    return "FIRAnalyticsModule"
  }

  @ReactMethod
  fun resetAnalyticsData() {
    firebaseAnalytics.resetAnalyticsData()
  }

  @ReactMethod
  fun kFIREventScreenView(screenName: String, screenClass: String) {
    val params = Bundle().apply {
      putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
      putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
  }

  @ReactMethod
  fun logEventWithName(eventName: String, parameters: ReadableMap) {
    val params = parameters.toBundle()
    firebaseAnalytics.logEvent(eventName, params)
  }

  @ReactMethod
  fun setUserID(userID: String) {
    firebaseAnalytics.setUserId(userID)
  }

  @ReactMethod
  fun setUserPropertyString(value: String, forName: String) {
    // JavaScript passes the value first, but setUserProperty takes the name first, so the order is
    // swapped here.
    firebaseAnalytics.setUserProperty(forName, value)
  }

  private fun ReadableMap.toBundle(): Bundle? {
    // If the conversion yields null, the null Bundle is returned and passed on to logEvent.
    val bundle = Arguments.toBundle(this)
    bundle?.let { b ->
      val items = b.getSerializable("items") as ArrayList<Any>? ?: arrayListOf()
      // An absent items entry is treated as an empty list, so nothing is changed.
      for (item in items) {
        if (item is Bundle && item.containsKey("quantity")) {
          // JavaScript numbers arrive as doubles, so a quantity of 2.0 becomes Int 2 and 2.7 is
          // truncated to 2.
          val quantity = item.getDouble("quantity").toInt()
          item.putInt("quantity", quantity)
        }
      }

      if (b.containsKey("extend_session")) {
        // extend_session is likewise rewritten as a Long, e.g. 1.0 becomes 1L.
        val extendSession = b.getDouble("extend_session").toLong()
        b.putLong("extend_session", extendSession)
      }
    }

    return bundle
  }
}
